/*
 * Integer codes for the token types FRParser matches and switches on. They must match the
 * positions in FRParser._tokenNames, and the parser's range checks assume PLUS to MINUS and STAR
 * to MOD are consecutive.
 */
package com.fr.report.script.core.parser;

public interface FRParserTokenTypes {
	int EOF = 1;
	int NULL_TREE_LOOKAHEAD = 3;
	int DOT = 4;
	int FLOT_NUM = 5;
	int LOR = 6;
	int LAND = 7;
	int EQUAL = 8;
	int NOT_EQUAL = 9;
	int NOT_EQUAL2 = 10;
	int GE = 11;
	int GT = 12;
	int LE = 13;
	int LT = 14;
	int PLUS = 15;
	int MINUS = 16;
	int STAR = 17;
	int DIV = 18;
	int MOD = 19;
	int POWER = 20;
	int LNOT = 21;
	int IDENT = 22;
	int LPAREN = 23;
	int COMMA = 24;
	int RPAREN = 25;
	int COLON = 26;
	int LBRACK = 27;
	int SEMI = 28;
	int RBRACK = 29;
	int LCURLY = 30;
	int RCURLY = 31;
	int DCOLON = 32;
	int ALLL = 33;
	int ALLL2 = 34;
	int INT_NUM = 35;
	int STRING_LITERAL = 36;
	int BAND = 37;
	int SHARP = 38;
	int QUESTION = 39;
	int BOR = 40;
	int Char = 41;
	int ESC = 42;
	int Exponent = 43;
	int LETTER = 44;
	int DIGIT = 45;
	int XDIGIT = 46;
	int WS = 47;
}
