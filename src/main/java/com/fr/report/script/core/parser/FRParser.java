/*
 * Recursive-descent parser on ANTLR's LLkParser that turns a formula token stream into a syntax
 * tree, using one token of lookahead when built through the public constructors. parse() enters
 * conditionOr, which descends a fixed precedence chain: conditionAnd, relation, add, multi, power,
 * unary, and then one atom rule chosen by the leading token. Each level gathers its operands (and,
 * for add and multi, the operator texts) into lists and wraps them in one node, even when there is
 * a single operand. Parenthesised expressions, function arguments, array elements and
 * cell-reference filters recurse back into conditionOr. Each choice point looks only at LA(1) and
 * throws NoViableAltException when the token fits none of its cases.
 */
package com.fr.report.script.core.parser;

import com.fr.base.ColumnRow;
import antlr.LLkParser;
import antlr.NoViableAltException;
import antlr.ParserSharedInputState;
import antlr.RecognitionException;
import antlr.Token;
import antlr.TokenBuffer;
import antlr.TokenStream;
import antlr.TokenStreamException;

import java.util.ArrayList;
import java.util.List;

public class FRParser extends LLkParser       implements FRParserTokenTypes
 {

protected FRParser(TokenBuffer tokenBuf, int k) {
  super(tokenBuf,k);
  // tokenNames is the inherited ANTLR table used to print token types by name in errors. The index
  // is the token type, so _tokenNames must stay aligned with FRParserTokenTypes.
  tokenNames = _tokenNames;
}

public FRParser(TokenBuffer tokenBuf) {
  // A lookahead depth of 1 is enough because every decision below inspects only LA(1).
  this(tokenBuf,1);
}

protected FRParser(TokenStream lexer, int k) {
  super(lexer,k);
  tokenNames = _tokenNames;
}

public FRParser(TokenStream lexer) {
  this(lexer,1);
}

public FRParser(ParserSharedInputState state) {
  super(state,1);
  tokenNames = _tokenNames;
}

	/**
	 * Entry point. match(EOF) makes leftover input fail instead of being silently dropped. For
	 * example, "1)" parses 1, and the RPAREN is accepted as a follower by relation, but it then
	 * fails at EOF.
	 */
	public final Expression  parse() throws RecognitionException, TokenStreamException {
		Expression exp;
		
		ConditionalOrExpression con=null;
		
		
		con=conditionOr();
		
		match(EOF);
		
			exp = new Expression(con);
		
			
		return exp;
	}
	
	/**
	 * Operands are separated by LOR tokens, so "a LOR b LOR c" yields an array of three
	 * ConditionalAndExpression nodes. A lone operand is still wrapped in a one-element array.
	 */
	protected final ConditionalOrExpression  conditionOr() throws RecognitionException, TokenStreamException {
		ConditionalOrExpression conOr;
		
		List list = new ArrayList();
		ConditionalAndExpression and = null;
		
		
		and = conditionAnd();
		
		list.add(and);
		
		{
		_loop3:
		do {
			if ((LA(1)==LOR)) {
				
				match(LOR);
				
				and = conditionAnd();
				
				list.add(and);
				
			}
			else {
				break _loop3;
			}
			
		} while (true);
		}
		conOr = new ConditionalOrExpression((ConditionalAndExpression[])list.toArray(new ConditionalAndExpression[list.size()]));
		return conOr;
	}
	
	/**
	 * Same shape as conditionOr one level down: RelationExpression operands joined by LAND,
	 * collected left to right.
	 */
	protected final ConditionalAndExpression  conditionAnd() throws RecognitionException, TokenStreamException {
		ConditionalAndExpression conAnd;
		
		List list = new ArrayList();
		RelationExpression rel = null;
		
		
		rel = relation();
		
		list.add(rel);
		
		{
		_loop6:
		do {
			if ((LA(1)==LAND)) {
				
				match(LAND);
				
				rel = relation();
				
				list.add(rel);
				
			}
			else {
				break _loop6;
			}
			
		} while (true);
		}
		conAnd = new ConditionalAndExpression((RelationExpression[])list.toArray(new RelationExpression[list.size()]));
		return conAnd;
	}
	
	/**
	 * Allows at most one comparison. When none follows, op and right stay null. A second
	 * comparison, as in "a LT b LT c", is not consumed here, so a caller rejects it.
	 */
	protected final RelationExpression  relation() throws RecognitionException, TokenStreamException {
		RelationExpression rel;
		
		Token  equal = null;
		Token  notEqual = null;
		Token  notEqual2 = null;
		Token  ge = null;
		Token  gt = null;
		Token  le = null;
		Token  lt = null;
		
		AddExpression left = null;
		String op = null;
		AddExpression right = null;
		
		
		left = add();
		
		{
			// The second case group is the set of tokens that may legally follow a relation. Any
			// other token is rejected here instead of being left for a caller.
			switch ( LA(1)) {
			case EQUAL:
			case NOT_EQUAL:
			case NOT_EQUAL2:
			case GE:
			case GT:
			case LE:
			case LT:
			{
				{
					switch ( LA(1)) {
					case EQUAL:
					{
						equal = LT(1);
						
						match(EQUAL);
						
						// The token's text, not its type, becomes op, so the two not-equal tokens
						// reach RelationExpression with their own spellings.
						op = equal.getText();
						
						break;
					}
					case NOT_EQUAL:
					{
						notEqual = LT(1);
						
						match(NOT_EQUAL);
						
						op = notEqual.getText();
						
						break;
					}
					case NOT_EQUAL2:
					{
						notEqual2 = LT(1);
						
						match(NOT_EQUAL2);
						
						op = notEqual2.getText();
						
						break;
					}
					case GE:
					{
						ge = LT(1);
						
						match(GE);
						
						op = ge.getText();
						
						break;
					}
					case GT:
					{
						gt = LT(1);
						
						match(GT);
						
						op = gt.getText();
						
						break;
					}
					case LE:
					{
						le = LT(1);
						
						match(LE);
						
						op = le.getText();
						
						break;
					}
					case LT:
					{
						lt = LT(1);
						
						match(LT);
						
						op = lt.getText();
						
						break;
					}
					default:
					{
						throw new NoViableAltException(LT(1), getFilename());
					}
					}
				}
				right = add();
				break;
			}
			case EOF:
			case LOR:
			case LAND:
			case RPAREN:
			case COMMA:
			case RBRACK:
			case RCURLY:
			case DCOLON:
			{
				break;
			}
			default:
			{
				throw new NoViableAltException(LT(1), getFilename());
			}
			}
		}
		
			rel = new RelationExpression(left, op, right);
		
			
		return rel;
	}
	
	/**
	 * Builds n operands and n-1 operator texts, where op_list[i] sits between multi_list[i] and
	 * multi_list[i+1]. For example, "1 MINUS 2 PLUS 3" gives operands [1,2,3] and ops [MINUS text,
	 * PLUS text]. How they combine is left to AddExpression.
	 */
	protected final AddExpression  add() throws RecognitionException, TokenStreamException {
		AddExpression add;
		
		Token  plus = null;
		Token  minus = null;
		
		List multi_list = new ArrayList();
		List op_list = new ArrayList();
		MultiExpression multi = null;
		
		
		multi = multi();
		
		
		multi_list.add(multi);
		
		
		{
		_loop11:
		do {
			// This range test relies on PLUS (15) and MINUS (16) being adjacent in
			// FRParserTokenTypes, so renumbering those tokens would change which tokens continue
			// the loop.
			if (((LA(1) >= PLUS && LA(1) <= MINUS))) {
				
				{
					switch ( LA(1)) {
					case PLUS:
					{
						plus = LT(1);
						
						match(PLUS);
						
							op_list.add(plus.getText());
						
						break;
					}
					case MINUS:
					{
						minus = LT(1);
						
						match(MINUS);
						
							op_list.add(minus.getText());
						
						break;
					}
					default:
					{
						throw new NoViableAltException(LT(1), getFilename());
					}
					}
				}
				multi = multi();
				
					multi_list.add(multi);
				
				
			}
			else {
				break _loop11;
			}
			
		} while (true);
		}
		
			add = new AddExpression(
						(MultiExpression[])multi_list.toArray(new MultiExpression[multi_list.size()]),
						(String[])op_list.toArray(new String[op_list.size()]));
		
			
		return add;
	}
	
	/**
	 * Same layout as add, with PowerExpression operands and STAR, DIV or MOD texts between them.
	 */
	protected final MultiExpression  multi() throws RecognitionException, TokenStreamException {
		MultiExpression multi;
		
		Token  star = null;
		Token  div = null;
		Token  mod = null;
		
		List power_list = new ArrayList();
		List op_list = new ArrayList();
		PowerExpression pow = null;
		
		
		pow = power();
		
		
		power_list.add(pow);
		
		
		{
		_loop15:
		do {
			// STAR, DIV and MOD are the consecutive values 17 to 19, so this range check admits
			// exactly those three.
			if (((LA(1) >= STAR && LA(1) <= MOD))) {
				
				{
					switch ( LA(1)) {
					case STAR:
					{
						star = LT(1);
						
						match(STAR);
						
							op_list.add(star.getText());
						
						break;
					}
					case DIV:
					{
						div = LT(1);
						
						match(DIV);
						
							op_list.add(div.getText());
						
						break;
					}
					case MOD:
					{
						mod = LT(1);
						
						match(MOD);
						
							op_list.add(mod.getText());
						
						break;
					}
					default:
					{
						throw new NoViableAltException(LT(1), getFilename());
					}
					}
				}
				pow = power();
				
					power_list.add(pow);
				
			}
			else {
				break _loop15;
			}
			
		} while (true);
		}
		
			multi = new MultiExpression(
						(PowerExpression[])power_list.toArray(new PowerExpression[power_list.size()]),
						(String[])op_list.toArray(new String[op_list.size()]));
		
			
		return multi;
	}
	
	/**
	 * Only POWER joins operands here, so no operator list is kept; grouping of chained powers is
	 * decided by PowerExpression.
	 */
	protected final PowerExpression  power() throws RecognitionException, TokenStreamException {
		PowerExpression power;
		
		List list = new ArrayList();
		UnaryExpression unary = null;
		
		
		unary = unary();
		
		list.add(unary);
		
		{
		_loop18:
		do {
			if ((LA(1)==POWER)) {
				
				match(POWER);
				
				unary = unary();
				
				list.add(unary);
				
			}
			else {
				break _loop18;
			}
			
		} while (true);
		}
		power = new PowerExpression((UnaryExpression[])list.toArray(new UnaryExpression[list.size()]));
		return power;
	}
	
	/**
	 * A prefix operator binds to the atom before POWER is considered, so MINUS 2 POWER 2 groups as
	 * (MINUS 2) POWER 2. Only one prefix is allowed: in "MINUS MINUS 1", the second MINUS reaches
	 * the atom switch and throws.
	 */
	protected final UnaryExpression  unary() throws RecognitionException, TokenStreamException {
		UnaryExpression unary;
		
		Token  not = null;
		Token  plus = null;
		Token  minus = null;
		
		String op = null;
		Atom atom = null;
		
		
		{
			// This first switch only consumes an optional prefix. The atom-start tokens pass
			// through with op left null.
			switch ( LA(1)) {
			case LNOT:
			{
				{
					not = LT(1);
					
					match(LNOT);
					
						op = not.getText();
					
				}
				break;
			}
			case PLUS:
			{
				{
					plus = LT(1);
					
					match(PLUS);
					
						op = plus.getText();
					
				}
				break;
			}
			case MINUS:
			{
				{
					minus = LT(1);
					
					match(MINUS);
					
						op = minus.getText();
					
				}
				break;
			}
			case IDENT:
			case LPAREN:
			case LBRACK:
			case BAND:
			case SHARP:
			case STRING_LITERAL:
			case INT_NUM:
			case FLOT_NUM:
			{
				break;
			}
			default:
			{
				throw new NoViableAltException(LT(1), getFilename());
			}
			}
		}
		{
			switch ( LA(1)) {
			case IDENT:
			{
				atom=ident_prefix();
				break;
			}
			case LPAREN:
			{
				atom=closure();
				break;
			}
			case LBRACK:
			{
				atom=array();
				break;
			}
			case STRING_LITERAL:
			{
				atom=str_literal();
				break;
			}
			case INT_NUM:
			case FLOT_NUM:
			{
				atom=num_literal();
				break;
			}
			case BAND:
			{
				atom=columnrow_address();
				break;
			}
			case SHARP:
			{
				atom=column_index();
				break;
			}
			default:
			{
				throw new NoViableAltException(LT(1), getFilename());
			}
			}
		}
		unary = new UnaryExpression(op, atom);
		return unary;
	}
	
/**如果字符串是以英文字母开头，且以数字结尾，我们就认为它是A10, 
 *         AB5或AD15(两位标识的单元格坐标，则认为它是单元格坐标
 *         */
	protected final Atom  ident_prefix() throws RecognitionException, TokenStreamException {
		// The returned Atom is a ColumnRowRange when the identifier stands alone and reads as a
		// cell, an Ambiguity when it stands alone otherwise, and a FunctionCall or
		// DatasetFunctionCall when DOT or LPAREN follows.
		Atom atom;
		
		Token  ident = null;
		Token  s = null;
		Token  e = null;
			String functionName  = null;
			String datasetName = null;
			List args = null;
	
		
		ident = LT(1);
		
		match(IDENT);
		
			functionName = ident.getText();
		
		{
			// These are the tokens that may follow a bare identifier. Only this branch can yield a
			// cell reference.
			switch ( LA(1)) {
			case EOF:
			case LOR:
			case LAND:
			case EQUAL:
			case NOT_EQUAL:
			case NOT_EQUAL2:
			case GE:
			case GT:
			case LE:
			case LT:
			case PLUS:
			case MINUS:
			case STAR:
			case DIV:
			case MOD:
			case POWER:
			case RPAREN:
			case COMMA:
			case COLON:
			case LBRACK:
			case RBRACK:
			case LCURLY:
			case RCURLY:
			case DCOLON:
			{
				{
					// The pattern requires letters followed by a number with no leading zero.
					// "A10" passes, while "A0", "A01" and "total" return an Ambiguity at once
					// without consuming any suffix.
					if(!functionName.matches("^[a-zA-Z]+[1-9]\\d*$")) return new Ambiguity(functionName);
					ColumnRow targetColumnRow = ColumnRow.valueOf(functionName);
							// A negative column or row from ColumnRow.valueOf also falls back to
							// Ambiguity.
							if(targetColumnRow.getColumn() < 0 || targetColumnRow.getRow() < 0){
								return new Ambiguity(functionName);
							}
							ColumnRowLiteral from = null;
							ColumnRowLiteral to = null;
						
					// Parses any location filter and brace condition written directly after the
					// start cell.
					from=columnrow_literal(targetColumnRow);
					{
						switch ( LA(1)) {
						case EOF:
						case LOR:
						case LAND:
						case EQUAL:
						case NOT_EQUAL:
						case NOT_EQUAL2:
						case GE:
						case GT:
						case LE:
						case LT:
						case PLUS:
						case MINUS:
						case STAR:
						case DIV:
						case MOD:
						case POWER:
						case RPAREN:
						case COMMA:
						case RBRACK:
						case RCURLY:
						case DCOLON:
						{
							break;
						}
						case COLON:
						{
							// Range form IDENT COLON IDENT. The end identifier skips the pattern
							// and sign checks applied to the start, and gets its own optional
							// suffix. Without a colon, to stays null.
							match(COLON);
							e = LT(1);
							
							match(IDENT);
							
								targetColumnRow = ColumnRow.valueOf(e.getText());
								to=columnrow_literal(targetColumnRow);
							
							break;
						}
						default:
						{
							throw new NoViableAltException(LT(1), getFilename());
						}
						}
					}
					
					   			atom = new ColumnRowRange(from, to);
				}
				break;
			}
			case LPAREN:
			case DOT:
			{
				{
					{
						// With DOT, the first identifier is kept as functionName and the one after
						// DOT as datasetName.
						switch ( LA(1)) {
						case DOT:
						{
							match(DOT);
							s = LT(1);
							
							match(IDENT);
							
								datasetName = s.getText();
							
							break;
						}
						case LPAREN:
						{
							break;
						}
						default:
						{
							throw new NoViableAltException(LT(1), getFilename());
						}
						}
					}
					match(LPAREN);
					
						// Each COMMA appends a null placeholder, which is overwritten only if an
						// argument follows. So "F(1,,3)" gives [1,null,3], "F(1,)" gives [1,null]
						// and "F()" gives an empty list. A leading comma, as in "F(,1)", throws.
						args = new ArrayList();
					
					{
						switch ( LA(1)) {
						case LPAREN:
						case PLUS:
						case MINUS:
						case LNOT:
						case IDENT:
						case BAND:
						case STRING_LITERAL:
						case LBRACK:
						case SHARP:
						case INT_NUM:
						case FLOT_NUM:
						{
							ConditionalOrExpression arg = conditionOr();
							
								args.add(arg);
							
							{
								_loop26:
								do {
									if ((LA(1)==COMMA)) {
										
										match(COMMA);
										
											args.add(null);
										
										{
											switch ( LA(1)) {
											case LPAREN:
											case PLUS:
											case MINUS:
											case LNOT:
											case IDENT:
											case BAND:
											case STRING_LITERAL:
											case LBRACK:
											case SHARP:
											case INT_NUM:
											case FLOT_NUM:
											{
												arg = conditionOr();
												
													args.set(args.size()-1,arg);
												
												break;
											}
											case COMMA:
											case RPAREN:
											{
												break;
											}
											default:
											{
												throw new NoViableAltException(LT(1), getFilename());
											}
											}
										}
									}
									else {
										break _loop26;
									}
									
								} while (true);
							}
							break;
						}
						case RPAREN:
						{
							break;
						}
						default:
						{
							throw new NoViableAltException(LT(1), getFilename());
						}
						}
					}
					match(RPAREN);
					
					// Placeholder nulls from empty slots remain null elements of the array.
					ConditionalOrExpression[] ex_array = (ConditionalOrExpression[])args.toArray(new ConditionalOrExpression[args.size()]);
					
					   			if(datasetName != null) {
					   				atom = new DatasetFunctionCall(functionName, datasetName, ex_array);
					   			} else {
					   				atom = new FunctionCall(functionName, ex_array);
					   			}
					   		
				}
				break;
			}
			default:
			{
				throw new NoViableAltException(LT(1), getFilename());
			}
			}
		}
		return atom;
	}
	
	/**
	 * The first and last characters of the token text, the quotes, are cut off, so the token text
	 * must be at least two characters long. Escape sequences are left for StringLiteral.eval.
	 */
	protected final StringLiteral  str_literal() throws RecognitionException, TokenStreamException {
		StringLiteral sl;
		
		Token  s = null;
		
		String str = null;
		
		
		s = LT(1);
		
		match(STRING_LITERAL);
		
			str = s.getText();
		
			sl = new StringLiteral(str.substring(1,str.length()-1));
		
			
		return sl;
	}
	
	/**
	 * Both number kinds keep their raw text. The choice between Integer and Double happens later
	 * in NumberLiteral.eval.
	 */
	protected final NumberLiteral  num_literal() throws RecognitionException, TokenStreamException {
		NumberLiteral literal;
		
		Token  i = null;
		Token  f = null;
		
		
		switch ( LA(1)) {
		case FLOT_NUM:
		{
			f = LT(1);
			
			match(FLOT_NUM);
			
				literal = new NumberLiteral(f.getText());
			
			break;
		}
		case INT_NUM:
		{
			i = LT(1);
			
			match(INT_NUM);
			
				literal = new NumberLiteral(i.getText());
			
			break;
		}
		default:
		{
			throw new NoViableAltException(LT(1), getFilename());
		}
		}
		return literal;
	}
	
	/**
	 * A BAND token followed by an identifier. Unlike ident_prefix, the identifier goes straight to
	 * ColumnRow.valueOf with no pattern or sign check.
	 */
	protected final CRAddress  columnrow_address() throws RecognitionException, TokenStreamException {
		CRAddress ads;
		
		Token  ident = null;
		
		match(BAND);
		
		ident = LT(1);
		
		match(IDENT);
		
		ads = new CRAddress(ColumnRow.valueOf(ident.getText()));
		
		return ads;
	}
	
	protected final AtomColumnIndex  column_index() throws RecognitionException, TokenStreamException {
		AtomColumnIndex idx;
		
		Token  index = null;
		
		match(SHARP);
		
		index = LT(1);
		
		match(INT_NUM);
		
			// If the INT_NUM text is beyond int range, parseInt throws an unchecked
			// NumberFormatException, which is not one of the declared exceptions.
			idx = new AtomColumnIndex(Integer.parseInt(index.getText()));
		
			
		return idx;
	}
	
	protected final ClosedExpression  closure() throws RecognitionException, TokenStreamException {
		ClosedExpression close;
		
		
			ConditionalOrExpression ex = null;
		
		
		match(LPAREN);
		
		ex = conditionOr();
		
		match(RPAREN);
		
		// Keeps the parentheses as a node of their own around the inner expression.
		close = new ClosedExpression(ex); 
		
		return close;
	}
	
	protected final ArrayExpression  array() throws RecognitionException, TokenStreamException {
		ArrayExpression ae;
		
		
			// Uses the same null-placeholder scheme as function arguments: "[1,,2]" gives
			// [1,null,2] and "[]" gives an empty array. A leading comma throws.
			List list = new ArrayList();
			ConditionalOrExpression ex = null;
		
		
		match(LBRACK);
		
		{
			switch ( LA(1)) {
			case LPAREN:
			case PLUS:
			case MINUS:
			case LNOT:
			case IDENT:
			case BAND:
			case STRING_LITERAL:
			case LBRACK:
			case SHARP:
			case INT_NUM:
			case FLOT_NUM:
			{
				ex = conditionOr();
				
								list.add(ex);
						
				{
					_loop34:
					do {
						if ((LA(1)==COMMA)) {
							
							match(COMMA);
							
							list.add(null); 
										
							{
								switch ( LA(1)) {
								case LPAREN:
								case PLUS:
								case MINUS:
								case LNOT:
								case IDENT:
								case BAND:
								case STRING_LITERAL:
								case LBRACK:
								case SHARP:
								case INT_NUM:
								case FLOT_NUM:
								{
									ex = conditionOr();
									
									list.set(list.size()-1,ex);
									
									break;
								}
								case COMMA:
								case RBRACK:
								{
									break;
								}
								default:
								{
									throw new NoViableAltException(LT(1), getFilename());
								}
								}
							}
						}
						else {
							break _loop34;
						}
						
					} while (true);
				}
				break;
			}
			case RBRACK:
			{
				break;
			}
			default:
			{
				throw new NoViableAltException(LT(1), getFilename());
			}
			}
		}
		match(RBRACK);
		
		ae = new ArrayExpression((ConditionalOrExpression[])list.toArray(new ConditionalOrExpression[list.size()]));
		
		return ae;
	}
	
	/**
	 * After a cell, reads two optional suffixes in fixed order: a bracket part "[left SEMI up]",
	 * then a brace condition "{...}". The brace condition may be followed by "[start]" or "[start
	 * DCOLON end]". Any part not written stays null in the ColumnRowLiteral.
	 */
	protected final ColumnRowLiteral  columnrow_literal(
		ColumnRow targetColumnRow
	) throws RecognitionException, TokenStreamException {
		ColumnRowLiteral crl;
		
		
			ColumnRowLocation left = null;
			ColumnRowLocation up = null;
			ConditionalOrExpression ex = null;
		
			ConditionalOrExpression start = null;
			ConditionalOrExpression end = null;
	
		
		{
			switch ( LA(1)) {
			case EOF:
			case LOR:
			case LAND:
			case EQUAL:
			case NOT_EQUAL:
			case NOT_EQUAL2:
			case GE:
			case GT:
			case LE:
			case LT:
			case PLUS:
			case MINUS:
			case STAR:
			case DIV:
			case MOD:
			case POWER:
			case RPAREN:
			case COMMA:
			case COLON:
			case RBRACK:
			case LCURLY:
			case RCURLY:
			case DCOLON:
			{
				break;
			}
			case LBRACK:
			{
				match(LBRACK);
				
				{
					switch ( LA(1)) {
					case ALLL:
					case ALLL2:
					case IDENT:
					{
						left=columnrow_location();
						
								// ALL on the left makes up ALL too when no SEMI follows. "[ALL]"
								// gives both ALL, while "[ALL;]" resets up to null, and "[]"
								// leaves both null.
								if(left == ColumnRowLocation.ALL) {
									up = ColumnRowLocation.ALL;
								}
							
						break;
					}
					case RBRACK:
					case SEMI:
					{
						break;
					}
					default:
					{
						throw new NoViableAltException(LT(1), getFilename());
					}
					}
				}
				{
					switch ( LA(1)) {
					case SEMI:
					{
						match(SEMI);
						
							// After SEMI, up is null unless a location follows, whatever the left
							// side set.
							up = null;
						
						{
							switch ( LA(1)) {
							case ALLL:
							case ALLL2:
							case IDENT:
							{
								up=columnrow_location();
								break;
							}
							case RBRACK:
							{
								break;
							}
							default:
							{
								throw new NoViableAltException(LT(1), getFilename());
							}
							}
						}
						break;
					}
					case RBRACK:
					{
						break;
					}
					default:
					{
						throw new NoViableAltException(LT(1), getFilename());
					}
					}
				}
				match(RBRACK);
				break;
			}
			default:
			{
				throw new NoViableAltException(LT(1), getFilename());
			}
			}
		}
		{
			switch ( LA(1)) {
			case EOF:
			case LOR:
			case LAND:
			case EQUAL:
			case NOT_EQUAL:
			case NOT_EQUAL2:
			case GE:
			case GT:
			case LE:
			case LT:
			case PLUS:
			case MINUS:
			case STAR:
			case DIV:
			case MOD:
			case POWER:
			case COMMA:
			case COLON:
			case RCURLY:
			case RPAREN:
			case RBRACK:
			case DCOLON:
			{
				break;
			}
			case LCURLY:
			{
				// The braces may be empty, in which case ex stays null.
				match(LCURLY);
				{
					switch ( LA(1)) {
					case LPAREN:
					case PLUS:
					case MINUS:
					case LNOT:
					case IDENT:
					case BAND:
					case STRING_LITERAL:
					case LBRACK:
					case SHARP:
					case INT_NUM:
					case FLOT_NUM:
					{
						ex = conditionOr();
						break;
					}
					case RCURLY:
					{
						break;
					}
					default:
					{
						throw new NoViableAltException(LT(1), getFilename());
					}
					}
				}
				match(RCURLY);
				{
					switch ( LA(1)) {
					case EOF:
					case LOR:
					case LAND:
					case EQUAL:
					case NOT_EQUAL:
					case NOT_EQUAL2:
					case GE:
					case GT:
					case LE:
					case LT:
					case PLUS:
					case MINUS:
					case STAR:
					case DIV:
					case MOD:
					case POWER:
					case COMMA:
					case COLON:
					case RPAREN:
					case RBRACK:
					case RCURLY:
					case DCOLON:
					{
						break;
					}
					// An index bracket is only recognised right after the braces. start is
					// required and end is optional.
					case LBRACK:
					{
						match(LBRACK);
						start = conditionOr();
						{
							switch ( LA(1)) {
							case RBRACK:
							{
								break;
							}
							case DCOLON:
							{
								match(DCOLON);
								end = conditionOr();
								break;
							}
							default:
							{
								throw new NoViableAltException(LT(1), getFilename());
							}
							}
						}
						match(RBRACK);
						break;
					}
					default:
					{
						throw new NoViableAltException(LT(1), getFilename());
					}
					}
				}
				break;
			}
			default:
			{
				throw new NoViableAltException(LT(1), getFilename());
			}
			}
		}
		crl = new ColumnRowLiteral(targetColumnRow,left,up,ex,start,end);
		return crl;
	}
	
	/**
	 * Parses either a comma-separated list of dimensions or the ALL sentinel. ALLL and ALLL2 are
	 * two spellings that both produce the same shared ColumnRowLocation.ALL.
	 */
	protected final ColumnRowLocation  columnrow_location() throws RecognitionException, TokenStreamException {
		ColumnRowLocation loc;
		
		
				loc = null;
				List dim_list = new ArrayList();
				LocationDim dim = null;
		
	    
		{
			switch ( LA(1)) {
			case IDENT:
			{
				{
						dim = location_dim();
						dim_list.add(dim);
					
					{
						_loop64:
						do {
							if ((LA(1)==COMMA)) {
								match(COMMA);
								dim = location_dim();
								dim_list.add(dim);
							}
							else {
								break _loop64;
							}
							
						} while (true);
					}
					if(loc == null)
					   				loc = new ColumnRowLocation((LocationDim[])dim_list.toArray(new LocationDim[dim_list.size()])); 
					   		
				}
				break;
			}
			case ALLL:
			case ALLL2:
			{
				{
					{
						switch ( LA(1)) {
						case ALLL:
						{
							match(ALLL);
							break;
						}
						case ALLL2:
						{
							match(ALLL2);
							break;
						}
						default:
						{
							throw new NoViableAltException(LT(1), getFilename());
						}
						}
					}
					// ALL is a shared constant, which lets columnrow_literal test it with ==.
					loc = ColumnRowLocation.ALL;
				}
				break;
			}
			default:
			{
				throw new NoViableAltException(LT(1), getFilename());
			}
			}
		}
		return loc;
	}
	
	/**
	 * Form is IDENT, optionally followed by COLON, an optional LNOT, an optional PLUS or MINUS,
	 * and then INT_NUM. op is 0 with no sign, 1 for PLUS and 2 for MINUS.
	 */
	protected final LocationDim  location_dim() throws RecognitionException, TokenStreamException {
		LocationDim dim;
		
		Token  ident = null;
		Token  index = null;
		
			ColumnRow columnrow = null;
			byte op = 0;
			int indexValue = 0;
			boolean absolute = false;
		
		  	
		
		ident = LT(1);
		
		match(IDENT);
		
				columnrow = ColumnRow.valueOf(ident.getText());
				
		{
			switch ( LA(1)) {
			case COMMA:
			case SEMI:
			case RBRACK:
			{
				break;
			}
			case COLON:
			{
				match(COLON);
				{
					switch ( LA(1)) {
					case PLUS:
					case MINUS:
					case INT_NUM:
					{
						break;
					}
					case LNOT:
					{
						match(LNOT);
						absolute = true;
						break;
					}
					default:
					{
						throw new NoViableAltException(LT(1), getFilename());
					}
					}
				}
				{
					switch ( LA(1)) {
					case PLUS:
					{
						match(PLUS);
						op = 1;
						break;
					}
					case MINUS:
					{
						match(MINUS);
						op = 2;
						break;
					}
					case INT_NUM:
					{
						break;
					}
					default:
					{
						throw new NoViableAltException(LT(1), getFilename());
					}
					}
				}
				index = LT(1);
				
				match(INT_NUM);
				
								indexValue = Integer.parseInt(index.getText());
						
				break;
			}
			default:
			{
				throw new NoViableAltException(LT(1), getFilename());
			}
			}
		}
		// LNOT marks an absolute index: the sign is folded into the value and op becomes 0. So
		// "B1:!-2" gives (0,-2), "B1:-2" gives (2,2), and "B1:3" and "B1:!3" both give (0,3). A
		// bare "B1" gives (0,0).
		if(absolute){
		        	if(op == 2){
		        		indexValue = -indexValue;
		        	}
		        	op = 0; 
		    	}
		    	dim = new LocationDim(columnrow, op ,indexValue);
		
			
		return dim;
	}
	
	
	/**
	 * The index of each entry is the token type, so "<0>" and "<2>" fill type numbers that no
	 * token uses.
	 */
	public static final String[] _tokenNames = {
		"<0>",
		"EOF",
		"<2>",
		"NULL_TREE_LOOKAHEAD",
		"DOT",
		"FLOT_NUM",
		"LOR",
		"LAND",
		"EQUAL",
		"NOT_EQUAL",
		"NOT_EQUAL2",
		"GE",
		"GT",
		"LE",
		"LT",
		"PLUS",
		"MINUS",
		"STAR",
		"DIV",
		"MOD",
		"POWER",
		"LNOT",
		"IDENT",
		"LPAREN",
		"COMMA",
		"RPAREN",
		"COLON",
		"LBRACK",
		"SEMI",
		"RBRACK",
		"LCURLY",
		"RCURLY",
		"DCOLON",
		"ALLL",
		"ALLL2",
		"INT_NUM",
		"STRING_LITERAL",
		"BAND",
		"SHARP",
		"QUESTION",
		"BOR",
		"Char",
		"ESC",
		"Exponent",
		"LETTER",
		"DIGIT",
		"XDIGIT",
		"WS"
	};
	
	}
