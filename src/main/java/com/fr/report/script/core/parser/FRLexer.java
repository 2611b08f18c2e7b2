package com.fr.report.script.core.parser;

import antlr.CommonToken;
import antlr.Token;
import antlr.TokenStream;
import antlr.TokenStreamException;

import java.io.IOException;
import java.io.Reader;

/**
 * 公式的词法分析器: turns formula text into the tokens of FRParserTokenTypes for FRParser.
 * 
 * <pre>
 * numbers      INT_NUM 12, FLOT_NUM 1.5 .5 1. 1e3 2.5E-2
 * strings      STRING_LITERAL "text" (the quotes and any backslash escapes stay in the token
 *              text; the parser drops the quotes and StringLiteral decodes the escapes)
 * names        IDENT: a letter, '_' or '$' and then letters, digits, '_' and '$', so A1, $A$1,
 *              $param, $$$, $$page_number, SUM and column names in any script are all names
 * operators    || && = == != &lt;&gt; &gt;= &gt; &lt;= &lt; + - * / % ^ !
 *              | (BOR) &amp; (BAND, as in &amp;A1) # (SHARP, as in #2) ? (QUESTION)
 * brackets     ( ) [ ] { } and , : :: ; .
 * ALLL         !0 ("every copy" in a location such as A1[!0]) when no digit or '.' follows
 * </pre>
 * 
 * Blanks, tabs and line ends only separate tokens. Every token carries its 1-based line and
 * column, each character counting one column, and its text is exactly its source text, so the
 * source can be put back together from the tokens. At the end of the text the lexer gives EOF
 * tokens, whose text is null. A character that starts no token, or a string without its closing
 * quote, is a TokenStreamException.
 */
public class FRLexer implements TokenStream, FRParserTokenTypes {
	private Reader input;
	// 预读的字符, -1 表示结束
	private int[] buffer = new int[4];
	private int bufferCount = 0;
	private int line = 1;
	private int column = 1;

	public FRLexer(Reader input) {
		this.input = input;
	}

	public Token nextToken() throws TokenStreamException {
		skipBlanks();

		// Line and column are taken after the blanks are skipped, so they point at the token's
		// first character.
		int tokenLine = line;
		int tokenColumn = column;
		int c = LA(1);
		if (c == -1) {
			return makeToken(EOF, null, tokenLine, tokenColumn);
		}

		StringBuffer text = new StringBuffer();
		int type;
		// A leading dot counts as a number only when a digit follows it, so ".5" is FLOT_NUM and a
		// lone "." is DOT.
		if (isDigit(c) || (c == '.' && isDigit(LA(2)))) {
			type = readNumber(text);
		} else if (isIdentStart(c)) {
			while (isIdentPart(LA(1))) {
				text.append(consume());
			}
			type = IDENT;
		} else if (c == '"') {
			readString(text);
			type = STRING_LITERAL;
		} else {
			type = readOperator(text);
		}
		return makeToken(type, text.toString(), tokenLine, tokenColumn);
	}

	private int readOperator(StringBuffer text) throws TokenStreamException {
		char c = consume();
		text.append(c);
		switch (c) {
			case '|':
				return match('|', text) ? LOR : BOR;
			case '&':
				return match('&', text) ? LAND : BAND;
			case '=':
				// "=" and "==" both give EQUAL; the token text keeps which one was written.
				match('=', text);
				return EQUAL;
			case '!':
				if (match('=', text)) {
					return NOT_EQUAL;
				}
				// "!0" is ALLL only when no digit or '.' follows it, so "!05" and "!0.5" lex as
				// LNOT and then a number.
				if (LA(1) == '0' && !isDigit(LA(2)) && LA(2) != '.') {
					text.append(consume());
					return ALLL;
				}
				return LNOT;
			case '<':
				if (match('>', text)) {
					return NOT_EQUAL2;
				}
				return match('=', text) ? LE : LT;
			case '>':
				return match('=', text) ? GE : GT;
			case '+':
				return PLUS;
			case '-':
				return MINUS;
			case '*':
				return STAR;
			case '/':
				return DIV;
			case '%':
				return MOD;
			case '^':
				return POWER;
			case '(':
				return LPAREN;
			case ')':
				return RPAREN;
			case '[':
				return LBRACK;
			case ']':
				return RBRACK;
			case '{':
				return LCURLY;
			case '}':
				return RCURLY;
			case ',':
				return COMMA;
			case ';':
				return SEMI;
			case ':':
				return match(':', text) ? DCOLON : COLON;
			case '.':
				return DOT;
			case '#':
				return SHARP;
			case '?':
				return QUESTION;
			default:
				// column has already moved past the bad character, hence column - 1.
				throw new TokenStreamException("unexpected char '" + c + "' at line " + line
						+ ", column " + (column - 1));
		}
	}

	/**
	 * digits [. digits] [e [+-] digits], or . digits ...; the exponent is only taken when a digit
	 * follows the e and its sign.
	 */
	private int readNumber(StringBuffer text) throws TokenStreamException {
		int type = INT_NUM;
		while (isDigit(LA(1))) {
			text.append(consume());
		}
		if (LA(1) == '.') {
			type = FLOT_NUM;
			text.append(consume());
			while (isDigit(LA(1))) {
				text.append(consume());
			}
		}
		// Without a digit after the e, as in "2e" or "2e+", the number ends before the e and the e
		// starts a name.
		if ((LA(1) == 'e' || LA(1) == 'E')
				&& (isDigit(LA(2)) || ((LA(2) == '+' || LA(2) == '-') && isDigit(LA(3))))) {
			type = FLOT_NUM;
			text.append(consume());
			if (LA(1) == '+' || LA(1) == '-') {
				text.append(consume());
			}
			while (isDigit(LA(1))) {
				text.append(consume());
			}
		}
		return type;
	}

	/**
	 * "..." where a backslash keeps the next character, so "a\"b" is one string.
	 */
	private void readString(StringBuffer text) throws TokenStreamException {
		int startLine = line;
		int startColumn = column;
		// The opening quote is kept in the token text.
		text.append(consume());
		while (true) {
			int c = LA(1);
			if (c == -1) {
				throw new TokenStreamException("string starting at line " + startLine + ", column "
						+ startColumn + " is not closed");
			}
			text.append(consume());
			// The escaped character is taken without any check, so \" does not close the string. A
			// backslash at end of input falls back to the unclosed-string error.
			if (c == '\\') {
				if (LA(1) != -1) {
					text.append(consume());
				}
			} else if (c == '"') {
				return;
			}
		}
	}

	private void skipBlanks() throws TokenStreamException {
		int c;
		while ((c = LA(1)) == ' ' || c == '\t' || c == '\r' || c == '\n' || c == '\f'
				|| c == '\u3000' || c == '\u00a0') {
			consume();
		}
	}

	private boolean match(char expected, StringBuffer text) throws TokenStreamException {
		if (LA(1) == expected) {
			text.append(consume());
			return true;
		}
		return false;
	}

	private static boolean isDigit(int c) {
		return c >= '0' && c <= '9';
	}

	private static boolean isIdentStart(int c) {
		// The cast is exact because read() gives -1 or a value in char range, and -1 is excluded
		// first.
		return c != -1 && (c == '_' || c == '$' || Character.isLetter((char) c));
	}

	private static boolean isIdentPart(int c) {
		return c != -1 && (c == '_' || c == '$' || Character.isLetterOrDigit((char) c));
	}

	/**
	 * Looks ahead i characters (1 is the next one) without consuming them; -1 past the end.
	 */
	private int LA(int i) throws TokenStreamException {
		while (bufferCount < i) {
			int c;
			try {
				c = input.read();
			} catch (IOException e) {
				throw new TokenStreamException(e.getMessage());
			}
			buffer[bufferCount++] = c;
			if (c == -1) {
				// Keep -1 for every later look-ahead.
				while (bufferCount < i) {
					buffer[bufferCount++] = -1;
				}
			}
		}
		return buffer[i - 1];
	}

	/**
	 * Takes the next character and moves the line and column on. "\r\n", "\r" and "\n" each end a
	 * line.
	 */
	private char consume() throws TokenStreamException {
		int c = LA(1);
		System.arraycopy(buffer, 1, buffer, 0, bufferCount - 1);
		bufferCount--;
		// Consuming at end of input keeps one -1 buffered and returns char 0, so the end stays put
		// and line and column do not move.
		if (c == -1) {
			buffer[bufferCount++] = -1;
			return (char) 0;
		}
		// A "\r" followed by "\n" only moves the column; the "\n" then ends the line, so "\r\n"
		// counts as one line end.
		if (c == '\n' || (c == '\r' && LA(1) != '\n')) {
			line++;
			column = 1;
		} else {
			column++;
		}
		return (char) c;
	}

	private static Token makeToken(int type, String text, int line, int column) {
		CommonToken token = new CommonToken(type, text);
		token.setLine(line);
		token.setColumn(column);
		return token;
	}
}
