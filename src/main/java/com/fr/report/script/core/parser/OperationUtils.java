/*
 * Evaluates the binary and unary operators of a formula interpreter over boxed numbers, strings,
 * booleans, dates, FArray columns and the interpreter's Primitive marker values. binaryOperation
 * is the entry point: it settles error and NOFILTER markers first, maps FArray operands element by
 * element by calling itself, handles date ± number and string * number directly, then calls
 * promotePrimitives to unwrap Variables and bring both operands to a common type before
 * binaryOperationImpl dispatches on the left operand's class. Null and infinity markers are routed
 * to nullBinaryOperation and infinityOperation before that type dispatch, and nullBinaryOperation
 * re-enters binaryOperation with 0 or "" in place of the null. Operators are identified purely by
 * their symbol strings, and every member is static with no shared mutable state.
 */
package com.fr.report.script.core.parser;

import com.fr.base.FRContext;
import com.fr.base.core.ComparatorUtils;
import com.fr.report.script.Primitive;
import com.fr.report.script.Variable;
import com.fr.report.script.core.FArray;
import com.fr.report.script.core.FunctionHelper;

import java.math.BigDecimal;
import java.text.ParseException;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.logging.Level;

/**
 * Static-only helper class; the private constructor below keeps it from being instantiated.
 */
public class OperationUtils {

    /**
     * Operator symbols compared against the kind argument with equals; "!=" and "<>" are two
     * spellings of not-equal and every comparison branch below accepts both.
     */
    private static final String GT = ">",
            LT = "<",
            GE = ">=",
            LE = "<=",
            EQ = "==",
            NE1 = "!=",
            NE2 = "<>",
            BOOL = "!",
            OR = "||",
            AND = "&&",
            PLUS = "+",
            MINUS = "-",
            MULTI = "*",
            DIV = "/",
            MOD = "%",
            POW = "^";

    private static final boolean qm = false;

    private OperationUtils() {

    }

    //  算术运算符
    private static final List MATHOP = Arrays.asList(new String[]{"+", "-", "*", "/", "%", "^"});
    /**
     * Do binary operation.  Promotes primitives.  None of
     * the bitwise ops are supported.
     */
    public static Object binaryOperation(Object obj1, Object obj2, String kind)
            throws UtilEvalError {
        // Error markers win over every other case, including FArray and NOFILTER. Either error
        // marker on either side yields ERROR_NAME, even when the operand was ERROR_VALUE. An error
        // held inside an FArray is not seen here; it is caught when the recursion reaches that
        // element.
        if (obj1 == Primitive.ERROR_NAME || obj1 == Primitive.ERROR_VALUE || obj2 == Primitive.ERROR_NAME || obj2 == Primitive.ERROR_VALUE) {
            return Primitive.ERROR_NAME;
        }
        // NOFILTER makes all seven comparison symbols evaluate to TRUE. Any other operator passes
        // the marker through unchanged, so NOFILTER + 3 yields NOFILTER.
        if (obj1 == Primitive.NOFILTER || obj2 == Primitive.NOFILTER) {
            if ("==".equals(kind) ||
                    ">".equals(kind) ||
                    ">=".equals(kind) ||
                    "<".equals(kind) ||
                    "<=".equals(kind) ||
                    "!=".equals(kind) ||
                    "<>".equals(kind)) {
                return Boolean.TRUE;
            } else {
                return Primitive.NOFILTER;
            }
        }
        /*
         * 兼容ArrayFormula 和 普通值 做运算
         * FArray（数组处理）
         */
        if (obj1 instanceof FArray
                && obj2 instanceof FArray) {
            // Two arrays are paired index by index in arrayBinaryOperation, which also defines how
            // unequal lengths behave.
            return arrayBinaryOperation((FArray) obj1, (FArray) obj2, kind);
        }
        /*
         * caution：FArray相当于一个列的数据
         */
        else if (obj1 instanceof FArray) {
            // An array on the left is combined element-wise with the scalar through a recursive
            // call, so nulls, infinities and nested arrays inside the column are handled per
            // element. For example {1,2,3} + 10 gives {11,12,13}.
            FArray f1 = (FArray) obj1;
            Object[] res_array = new Object[f1.length()];
            for (int i = 0, len = f1.length(); i < len; i++) {
                res_array[i] = binaryOperation(f1.elementAt(i), obj2, kind);
            }
            return new FArray(res_array);
        } else if (obj2 instanceof FArray) {
            // Mirror of the previous case; the scalar stays on the left so non-commutative
            // operators keep their order. For example 10 - {1,2} gives {9,8}.
            FArray f2 = (FArray) obj2;
            Object[] res_array = new Object[f2.length()];
            for (int i = 0, len = f2.length(); i < len; i++) {
                res_array[i] = binaryOperation(obj1, f2.elementAt(i), kind);

            }
            return new FArray(res_array);
        }
        /*
         * 兼容Date 类型和数字Integer 或者 Primitive  做运算
         * 只有+ - 需要兼容
         */
        else if (obj1 instanceof Date
                && obj2 instanceof Number
                && Arrays.asList(new String[]{"+", "-"}).indexOf(kind) > -1) {
            // A date on the left plus or minus a number shifts it by whole days, with intValue
            // truncating any fraction, so date + 2.7 moves two days. A number on the left of a
            // date does not match here and goes through promotion instead.
            return datePSInteger((Date) obj1, ((Number) obj2).intValue(), kind);
        }
        /**
         * 兼容String 类型和数字Integer 或者 Primitive  做运算
         * 只有*需要兼容
         */
        else if (obj1 instanceof CharSequence && obj2 instanceof Number
                && "*".equals(kind)) {
            // A string times a number repeats the string, with the count truncated by intValue:
            // "ab" * 3 gives "ababab", and "ab" * 2.9 gives "abab".
            return stringMultiInteger((CharSequence) obj1, ((Number) obj2).intValue());
        }

        /**
         *공식의 산술연산을 지원한다
         */
        Object[] operands = promotePrimitives(obj1, obj2);
        // After promotion, numeric operands usually share one class and Variables have been
        // replaced by their values; Primitive operands come back untouched.
        Object lhs = operands[0];
        Object rhs = operands[1];
        /**
         * 左右值类型不同时也允许运算，交由binaryOperationImpl处理。
         */
        //  未知左右值,允许运算
        if (lhs instanceof Primitive || rhs instanceof Primitive || lhs.getClass() == rhs.getClass()) {
            // Operands whose classes differ are not rejected here. Execution continues to
            // binaryOperationImpl, which picks a handler from the left operand's class and casts
            // the right operand to that same class.
            ;
        }
        /**
         * Null == null，允许运算
         */
        else if (lhs instanceof Primitive && rhs != Primitive.NULL) {
            throw new UtilEvalError("Type mismatch in operator.  "
                    + lhs.getClass() + " cannot be used with " + rhs.getClass());
        }
        //  兼容各种类型的运算
        return binaryOperationImpl(lhs, rhs, kind);
    }

    /*
     * 对Array类型做运算
     */
    private static Object arrayBinaryOperation(FArray f1, FArray f2, String kind) throws UtilEvalError {
        // Ordering and equality on two arrays hold only when they hold for every pair. Arrays of
        // different length are never equal or ordered. A pair result that is anything other than
        // Boolean.FALSE (for example TRUE from a NOFILTER element) does not fail the test.
        // Example: {1,2} < {3,1} is FALSE because the second pair fails.
        if ("==".equals(kind)
                || ">".equals(kind)
                || ">=".equals(kind)
                || "<".equals(kind)
                || "<=".equals(kind)) {
            if (f1.length() != f2.length()) {
                return Boolean.FALSE;
            }
            for (int i = 0, len = f1.length(); i < len; i++) {
                if (Boolean.FALSE.equals(binaryOperation(f1.elementAt(i), f2.elementAt(i), kind))) {
                    return Boolean.FALSE;
                }
            }
            return Boolean.TRUE;
        } else if ("!=".equals(kind)
                || "<>".equals(kind)) {
            // Not-equal is the dual: TRUE as soon as the lengths differ or any pair reports TRUE.
            // For example {1,2} != {1,3} is TRUE at index 1.
            if (f1.length() != f2.length()) {
                return Boolean.TRUE;
            }
            for (int i = 0, len = f1.length(); i < len; i++) {
                if (Boolean.TRUE.equals(binaryOperation(f1.elementAt(i), f2.elementAt(i), kind))) {
                    return Boolean.TRUE;
                }
            }
            return Boolean.FALSE;
        } else {
            // Arithmetic on arrays produces a result as long as the longer array. Positions past
            // the shorter array are copied unchanged from the longer one, so {1,2,3} + {10,20}
            // gives {11,22,3}.
            Object[] res_array = new Object[Math.max(f1.length(), f2.length())];
            FArray max_array;
            FArray min_array;
            if (f1.length() > f2.length()) {
                max_array = f1;
                min_array = f2;
            } else {
                max_array = f2;
                min_array = f1;
            }
            for (int i = 0, min = min_array.length(); i < min; i++) {
                // Index i is valid in both arrays because it stays below the shorter length; f1 is
                // kept on the left so the operand order of - and / is preserved.
                res_array[i] = binaryOperation(f1.elementAt(i), f2.elementAt(i), kind);
            }
            for (int i = min_array.length(); i < res_array.length; i++) {
                res_array[i] = max_array.elementAt(i);
            }
            return new FArray(res_array);
        }
    }

    /*
     * 日期和数字的运算
     * 只兼容 Date 跟数字的加减，按天计算
     */
    private static Object datePSInteger(Date D, int I, String kind) {
        if ("+".equals(kind)) {
            long time = D.getTime();
            // One day is 24 * 3600 * 1000 = 86,400,000 ms. The long literals force long
            // multiplication, so I = 30 gives 2,592,000,000 without the int overflow that plain
            // int math would cause.
            time = time + I * 24L * 3600L * 1000L;
            return new Date(time);
        } else {
            // Any kind other than "+" subtracts; the only caller passes "+" or "-".
            long time = D.getTime();
            time = time - I * 24L * 3600L * 1000L;
            return new Date(time);
        }
    }

    /*
     * String和数字的运算
     * 只兼容 * 的情况，即重复字符串
     */
    private static Object stringMultiInteger(CharSequence S, int I) {
        StringBuffer strBuffer = new StringBuffer();
        for (int i = 0; i < I; i++) {
            strBuffer.append(S);
        }
        return strBuffer.toString();
    }

    private static Object binaryOperationImpl(Object lhs, Object rhs, String kind) throws UtilEvalError {
        // The null marker is checked first so it never reaches the infinity or type dispatch
        // below.
        if (lhs == Primitive.NULL || rhs == Primitive.NULL) {
            return nullBinaryOperation(lhs, rhs, kind);
        }

        // 处理无限大无限小值
        if (lhs == Primitive.POSITIVE_INFINITY
                || lhs == Primitive.NEGATIVE_INFINITY
                || rhs == Primitive.POSITIVE_INFINITY
                || rhs == Primitive.NEGATIVE_INFINITY) {
            // Any infinity marker on either side is settled by sign rules instead of by numeric
            // arithmetic.
            return infinityOperation(lhs, rhs, kind);
        }

        // 兼容String 和数字的计算
        if (lhs instanceof String && rhs instanceof String
                && MATHOP.indexOf(kind) > 0) {
            // Two strings are treated as numbers when both parse, e.g. "3" * "4" becomes Integer 3
            // * Integer 4 = 12. MATHOP.indexOf(kind) > 0 matches -, *, /, % and ^ but not "+",
            // which sits at index 0, so "3" + "4" stays string concatenation and gives "34". If
            // either side fails to parse, both stay strings.
            Number leftNumber = string2Number((String) lhs);
            Number rightNumber = string2Number((String) rhs);
            if (leftNumber != null
                    && rightNumber != null) {
                Object[] o_array = promotePrimitives(leftNumber, rightNumber);
                lhs = o_array[0];
                rhs = o_array[1];
            }
        }

        // Dispatch goes by the left operand alone; each handler casts the right operand to the
        // left's type, so promotion must already have made the two classes match.
        if (lhs instanceof String) {
            return stringBinaryOperation((String) lhs, (String) rhs, kind);
        } else if (lhs instanceof Boolean) {
            return booleanBinaryOperation((Boolean) lhs, (Boolean) rhs, kind);
        } else if (lhs instanceof Integer || lhs instanceof Primitive) {
            return intBinaryOperation((Integer) lhs, (Integer) rhs, kind);
        } else if (lhs instanceof Long) {
            return longBinaryOperation((Long) lhs, (Long) rhs, kind);
        } else if (lhs instanceof Float) {
            return floatBinaryOperation((Float) lhs, (Float) rhs, kind);
        } else if (lhs instanceof Double) {
            return doubleBinaryOperation((Double) lhs, (Double) rhs, kind);
        } else if (lhs instanceof BigDecimal) {
            return bigDecimalBinaryOperation((BigDecimal) lhs, (BigDecimal) rhs, kind);
        } else if (lhs instanceof Date) {
            return dateBinaryOperation((Date) lhs, (Date) rhs, kind);
        } else {
            throw new UtilEvalError("Invalid types in binary operator");
        }
    }

    /**
     * 对无限大无限小类型做处理
     *
     * @param lhs
     * @param rhs
     * @param kind
     */
    private static Object infinityOperation(Object lhs, Object rhs, String kind) throws UtilEvalError {
        // The text forms "∞" and "-∞" are mapped to the infinity markers so that
        // stringBinaryOperation can delegate here with raw strings.
        if (lhs.equals("∞")) {
            lhs = Primitive.POSITIVE_INFINITY;
        }
        if (lhs.equals("-∞")) {
            lhs = Primitive.NEGATIVE_INFINITY;
        }
        if (rhs.equals("∞")) {
            rhs = Primitive.POSITIVE_INFINITY;
        }
        if (rhs.equals("-∞")) {
            rhs = Primitive.NEGATIVE_INFINITY;
        }
        // An empty string on either side counts as the number 0.
        if (lhs.equals("")) {
            lhs = new Integer(0);
        }
        if (rhs.equals("")) {
            rhs = new Integer(0);
        }
        // Left +∞: > and >= are TRUE against anything, while <, <= and == are TRUE only when the
        // right side is also +∞. Both not-equal spellings are TRUE.
        if (lhs == Primitive.POSITIVE_INFINITY) {
            if (GT.equals(kind)) {
                return Boolean.TRUE;
            } else if (LT.equals(kind)) {
                if (rhs == Primitive.POSITIVE_INFINITY) {
                    return Boolean.TRUE;
                } else {
                    return Boolean.FALSE;
                }

            } else if (GE.equals(kind)) {
                return Boolean.TRUE;
            } else if (LE.equals(kind)) {
                if (rhs == Primitive.POSITIVE_INFINITY) {
                    return Boolean.TRUE;
                } else {
                    return Boolean.FALSE;
                }

            } else if (EQ.equals(kind)) {
                if (rhs == Primitive.POSITIVE_INFINITY) {
                    return Boolean.TRUE;
                } else {
                    return Boolean.FALSE;
                }

            } else if (NE1.equals(kind)) {
                return Boolean.TRUE;
            } else if (NE2.equals(kind)) {
                return Boolean.TRUE;
            } else if (PLUS.equals(kind) || MINUS.equals(kind)) {
                // +∞ plus or minus any value, including another infinity, stays +∞.
                return Primitive.POSITIVE_INFINITY;
            } else if (MULTI.equals(kind)) {
                if (rhs == Primitive.POSITIVE_INFINITY) {
                    return Primitive.POSITIVE_INFINITY;
                } else if (rhs == Primitive.NEGATIVE_INFINITY) {
                    return Primitive.NEGATIVE_INFINITY;
                } else {
                    // A finite right operand is read back from its text and only its sign matters:
                    // ∞ * -2 gives -∞, and ∞ * 0 gives Integer 0. Text that is not a number makes
                    // parseDouble throw NumberFormatException.
                    double rightNumber = Double.parseDouble(rhs.toString());
                    if (rightNumber > 0) {
                        return Primitive.POSITIVE_INFINITY;
                    } else if (rightNumber < 0) {
                        return Primitive.NEGATIVE_INFINITY;
                    } else {
                        return new Integer(0);
                    }
                }
            } else if (DIV.equals(kind)) {
                if (rhs == Primitive.NEGATIVE_INFINITY) {
                    return Primitive.NEGATIVE_INFINITY;
                } else if (rhs == Primitive.POSITIVE_INFINITY) {
                    return Primitive.POSITIVE_INFINITY;
                } else {
                    // Dividing +∞ by a finite value gives +∞ for zero or positive divisors and -∞
                    // for negative ones; infinity divisors keep their own sign as the result.
                    double rightNumber = Double.parseDouble(rhs.toString());
                    if (rightNumber >= 0) {
                        return Primitive.POSITIVE_INFINITY;
                    } else {
                        return Primitive.NEGATIVE_INFINITY;
                    }
                }
            } else if (MOD.equals(kind)) {
                // Any remainder of +∞ is reported as 0.
                return new Integer(0);
            } else if (POW.equals(kind)) {
                // Powers of +∞: ∞^∞ = ∞, ∞^-∞ = 0, ∞^0 = 1, any positive finite exponent gives ∞
                // and any negative one gives 0.
                if (rhs == Primitive.POSITIVE_INFINITY) {
                    return Primitive.POSITIVE_INFINITY;
                } else if (rhs == Primitive.NEGATIVE_INFINITY) {
                    return new Integer(0);
                } else {
                    double rightNumber = Double.parseDouble(rhs.toString());
                    if (rightNumber == 0) {
                        return new Integer(1);
                    } else if (rightNumber > 0) {
                        return Primitive.POSITIVE_INFINITY;
                    } else {
                        return new Integer(0);
                    }
                }
            }
        } else if (lhs == Primitive.NEGATIVE_INFINITY) {
            // Left -∞: > and >= are TRUE only against -∞, while < and <= are TRUE against
            // anything.
            if (GT.equals(kind)) {
                if (rhs == Primitive.NEGATIVE_INFINITY) {
                    return Boolean.TRUE;
                } else {
                    return Boolean.FALSE;
                }

            } else if (LT.equals(kind)) {
                return Boolean.TRUE;
            } else if (GE.equals(kind)) {
                if (rhs == Primitive.NEGATIVE_INFINITY) {
                    return Boolean.TRUE;
                } else {
                    return Boolean.FALSE;
                }

            } else if (LE.equals(kind)) {
                return Boolean.TRUE;
            } else if (EQ.equals(kind)) {
                if (rhs == Primitive.NEGATIVE_INFINITY) {
                    return Boolean.TRUE;
                } else {
                    return Boolean.FALSE;
                }

            } else if (NE1.equals(kind)) {
                return Boolean.TRUE;
            } else if (NE2.equals(kind)) {
                return Boolean.TRUE;
            } else if (PLUS.equals(kind) || MINUS.equals(kind)) {
                // -∞ plus or minus any value stays -∞.
                return Primitive.NEGATIVE_INFINITY;
            } else if (MULTI.equals(kind)) {
                if (rhs == Primitive.POSITIVE_INFINITY) {
                    return Primitive.NEGATIVE_INFINITY;
                } else if (rhs == Primitive.NEGATIVE_INFINITY) {
                    return Primitive.POSITIVE_INFINITY;
                } else {
                    // The sign of a finite right factor flips -∞: -∞ * 3 gives +∞ reversed to -∞,
                    // so -∞ * 3 is -∞ and -∞ * -3 is +∞; zero gives Integer 0.
                    double rightNumber = Double.parseDouble(rhs.toString());
                    if (rightNumber > 0) {
                        return Primitive.NEGATIVE_INFINITY;
                    } else if (rightNumber < 0) {
                        return Primitive.POSITIVE_INFINITY;
                    } else {
                        return new Integer(0);
                    }
                }
            } else if (DIV.equals(kind)) {
                if (rhs == Primitive.POSITIVE_INFINITY) {
                    return Primitive.NEGATIVE_INFINITY;
                } else if (rhs == Primitive.NEGATIVE_INFINITY) {
                    return Primitive.POSITIVE_INFINITY;
                } else {
                    // -∞ divided by a zero or positive finite value is -∞, and by a negative one
                    // is +∞.
                    double rightNumber = Double.parseDouble(rhs.toString());
                    if (rightNumber >= 0) {
                        return Primitive.NEGATIVE_INFINITY;
                    } else {
                        return Primitive.POSITIVE_INFINITY;
                    }
                }
            } else if (MOD.equals(kind)) {
                return new Integer(0);
            } else if (POW.equals(kind)) {
                if (rhs == Primitive.POSITIVE_INFINITY) {
                    return Primitive.POSITIVE_INFINITY;
                } else if (rhs == Primitive.NEGATIVE_INFINITY) {
                    return new Integer(0);
                } else {
                    // Powers of -∞ with a finite exponent: 0 gives 1, an even positive exponent
                    // gives +∞, an even negative one gives 0, and every other exponent falls
                    // through to +∞. For example (-∞)^2 is ∞, (-∞)^-2 is 0, and (-∞)^3 is ∞.
                    double rightNumber = Double.parseDouble(rhs.toString());
                    if (rightNumber == 0) {
                        return new Integer(1);
                    } else if (rightNumber % 2 == 0) { //偶数
                        if (rightNumber > 0) {
                            return Primitive.POSITIVE_INFINITY;
                        } else if (rightNumber < 0) {
                            return new Integer(0);
                        }
                    }
                    return Primitive.POSITIVE_INFINITY;
                }
            }
        }

        // This right-side block runs when the left operand is finite, and also when a
        // left-infinity block above matched no operator.
        if (rhs == Primitive.POSITIVE_INFINITY) {
            if (GT.equals(kind)) {
                if (lhs == Primitive.POSITIVE_INFINITY) {
                    return Boolean.TRUE;
                } else {
                    return Boolean.FALSE;
                }

            } else if (LT.equals(kind)) {
                // A finite value is always < and <= +∞.
                return Boolean.TRUE;
            } else if (GE.equals(kind)) {
                if (lhs == Primitive.POSITIVE_INFINITY) {
                    return Boolean.TRUE;
                } else {
                    return Boolean.FALSE;
                }

            } else if (LE.equals(kind)) {
                return Boolean.TRUE;
            } else if (EQ.equals(kind)) {
                if (lhs == Primitive.POSITIVE_INFINITY) {
                    return Boolean.TRUE;
                } else {
                    return Boolean.FALSE;
                }

            } else if (NE1.equals(kind)) {
                return Boolean.TRUE;
            } else if (NE2.equals(kind)) {
                return Boolean.TRUE;
            } else if (PLUS.equals(kind)) {
                return Primitive.POSITIVE_INFINITY;
            } else if (MINUS.equals(kind)) {
                // x - ∞ gives -∞ unless the left side is itself +∞.
                if (lhs == Primitive.POSITIVE_INFINITY) {
                    return Primitive.POSITIVE_INFINITY;
                } else {
                    return Primitive.NEGATIVE_INFINITY;
                }
            } else if (MULTI.equals(kind)) {
                if (lhs == Primitive.POSITIVE_INFINITY) {
                    return Primitive.POSITIVE_INFINITY;
                } else if (lhs == Primitive.NEGATIVE_INFINITY) {
                    return Primitive.NEGATIVE_INFINITY;
                } else {
                    // A finite left factor decides the sign of the product by its own sign: 2 * ∞
                    // is ∞, -2 * ∞ is -∞, and 0 * ∞ is 0.
                    double leftNumber = Double.parseDouble(lhs.toString());
                    if (leftNumber > 0) {
                        return Primitive.POSITIVE_INFINITY;
                    } else if (leftNumber < 0) {
                        return Primitive.NEGATIVE_INFINITY;
                    } else {
                        return new Integer(0);
                    }
                }
            } else if (DIV.equals(kind)) {
                if (lhs == Primitive.NEGATIVE_INFINITY) {
                    return Primitive.NEGATIVE_INFINITY;
                } else if (lhs == Primitive.POSITIVE_INFINITY) {
                    return Primitive.POSITIVE_INFINITY;
                } else {
                    // A finite value divided by +∞ is 0.
                    return new Integer(0);
                }
            } else if (MOD.equals(kind)) {
                // A finite value modulo an infinity is returned unchanged, so 7 % ∞ gives 7.
                return lhs;
            } else if (POW.equals(kind)) {
                if (lhs == Primitive.POSITIVE_INFINITY || lhs == Primitive.NEGATIVE_INFINITY) {
                    return Primitive.POSITIVE_INFINITY;
                } else {
                    // x^∞ by the size of x: 1 gives 1, values in [0,1) give 0, and anything else,
                    // negatives included, gives ∞. For example 0.5^∞ is 0 and 2^∞ is ∞.
                    double leftNumber = Double.parseDouble(lhs.toString());
                    if (leftNumber == 1) {
                        return new Integer(1);
                    } else if (leftNumber >= 0 && leftNumber < 1) {
                        return new Integer(0);
                    } else {
                        return Primitive.POSITIVE_INFINITY;
                    }
                }
            }
        } else if (rhs == Primitive.NEGATIVE_INFINITY) {
            // A finite value is always > and >= -∞.
            if (GT.equals(kind)) {
                return Boolean.TRUE;
            } else if (LT.equals(kind)) {
                if (lhs == Primitive.NEGATIVE_INFINITY) {
                    return Boolean.TRUE;
                } else {
                    return Boolean.FALSE;
                }

            } else if (GE.equals(kind)) {
                return Boolean.TRUE;
            } else if (LE.equals(kind)) {
                if (lhs == Primitive.NEGATIVE_INFINITY) {
                    return Boolean.TRUE;
                } else {
                    return Boolean.FALSE;
                }
            } else if (EQ.equals(kind)) {

                if (lhs == Primitive.NEGATIVE_INFINITY) {
                    return Boolean.TRUE;
                } else {
                    return Boolean.FALSE;
                }

            } else if (NE1.equals(kind)) {
                return Boolean.TRUE;
            } else if (NE2.equals(kind)) {
                return Boolean.TRUE;
            } else if (PLUS.equals(kind)) {
                // x + (-∞) is -∞ unless the left is +∞; x - (-∞) below is always +∞.
                if (lhs == Primitive.POSITIVE_INFINITY) {
                    return Primitive.POSITIVE_INFINITY;
                } else {
                    return Primitive.NEGATIVE_INFINITY;
                }
            } else if (MINUS.equals(kind)) {
                return Primitive.POSITIVE_INFINITY;
            } else if (MULTI.equals(kind)) {
                if (lhs == Primitive.POSITIVE_INFINITY) {
                    return Primitive.NEGATIVE_INFINITY;
                } else if (lhs == Primitive.NEGATIVE_INFINITY) {
                    return Primitive.POSITIVE_INFINITY;
                } else {
                    // A finite left factor times -∞ takes the opposite sign: 3 * -∞ is -∞, -3 * -∞
                    // is +∞, and 0 gives 0.
                    double leftNumber = Double.parseDouble(lhs.toString());
                    if (leftNumber > 0) {
                        return Primitive.NEGATIVE_INFINITY;
                    } else if (leftNumber < 0) {
                        return Primitive.POSITIVE_INFINITY;
                    } else {
                        return new Integer(0);
                    }
                }
            } else if (DIV.equals(kind)) {
                if (lhs == Primitive.NEGATIVE_INFINITY) {
                    return Primitive.POSITIVE_INFINITY;
                } else if (lhs == Primitive.POSITIVE_INFINITY) {
                    return Primitive.NEGATIVE_INFINITY;
                } else {
                    // A finite value divided by -∞ is 0.
                    return new Integer(0);
                }
            } else if (MOD.equals(kind)) {
                return lhs;
            } else if (POW.equals(kind)) {
                if (lhs == Primitive.POSITIVE_INFINITY || lhs == Primitive.NEGATIVE_INFINITY) {
                    return new Integer(0);
                } else {
                    // x^-∞ is the reciprocal pattern of x^∞: 1 gives 1, values in [0,1) give ∞,
                    // and everything else gives 0. For example 0.5^-∞ is ∞ and 2^-∞ is 0.
                    double leftNumber = Double.parseDouble(lhs.toString());
                    if (leftNumber == 1) {
                        return new Integer(1);
                    } else if (leftNumber >= 0 && leftNumber < 1) {
                        return Primitive.POSITIVE_INFINITY;
                    } else {
                        return new Integer(0);
                    }
                }
            }
        }
        // Reached when the operator matches no branch for the infinity involved (for example
        // "&&"), so the caller receives null.
        return null;
    }

    /**
     * Binary operation with one or both args Primitive.NULL.
     */
    private static Object nullBinaryOperation(Object o1, Object o2, String kind) throws UtilEvalError {
        // The result defaults to the null marker and stays so when the other operand is neither a
        // Number nor a String, for example a Date or a second null in arithmetic.
        Object result = Primitive.NULL;
        if (o1 == Primitive.NULL) {
            // Equality treats two nulls as equal: null == null is TRUE and null != 5 is TRUE.
            if (EQ.equals(kind)) {
                result = o2 == Primitive.NULL;
            } else if (NE1.equals(kind) || NE2.equals(kind)) {
                result = o2 != Primitive.NULL;
            } else {
                //这里的null+4等于4，返回的应该为Double或者Integer
                if (o2 instanceof Number) {
                    // For arithmetic and ordering, null acts as 0 and the call re-enters
                    // binaryOperation so the usual promotion applies. null + 4 gives Integer 4,
                    // and null + 2.5 promotes 0 to Double and gives 2.5.
                    result = binaryOperation(new Integer(0), o2, kind);
                } else if (o2 instanceof String) {
                    // Against a string, null acts as "". null + "ab" gives "ab", and null > "ab"
                    // falls to string comparison of "" with "ab", which is FALSE.
                    result = binaryOperation("", o2, kind);
                }
            }

        } else if (o2 == Primitive.NULL) {
            // Same rules with the null on the right, keeping the real operand on the left.
            if (EQ.equals(kind)) {
                result = o1 == Primitive.NULL;
            } else if (NE1.equals(kind) || NE2.equals(kind)) {
                result = o1 != Primitive.NULL;
            } else {
                if (o1 instanceof Number) {
                    result = binaryOperation(o1, new Integer(0), kind);
                } else if (o1 instanceof String) {
                    result = binaryOperation(o1, "", kind);
                }
            }
        }

        return result;
    }

    private static Object stringBinaryOperation(String S1, String S2, String kind) {
        // Infinity text is detected as an exact "∞" or a "∞" after the first character, which
        // catches "-∞" since its ∞ sits at index 1. A UtilEvalError from infinityOperation is
        // printed and the strings then fall through to ordinary string handling.
        if (S1.equals("∞")
                || S1.indexOf("∞") > 0
                || S2.equals("∞")
                || S2.indexOf("∞") > 0) {
            try {
                return infinityOperation(S1, S2, kind);
            } catch (UtilEvalError e) {
                e.printStackTrace();
            }
        }
        if (PLUS.equals(kind)) {
            // "+" on strings is concatenation: "a" + "b" gives "ab".
            return (new StringBuffer(S1)).append(S2).toString();
        }
        else if (EQ.equals(kind)) {
            return ComparatorUtils.equals(S1, S2);
        } else if (NE1.equals(kind) || NE2.equals(kind)) {
            return !ComparatorUtils.equals(S1, S2);
        } else if (GT.equals(kind)) {
            // Ordering tries numeric comparison when both strings parse as doubles and otherwise
            // compares lexicographically by char code. For example "10" > "9" is TRUE numerically,
            // while "10" > "x" falls back to compareTo, where '1' (49) is below 'x' (120), giving
            // FALSE. The <, >= and <= branches below follow the same two-step rule.
            int bool;
            try {
                double d1 = Double.parseDouble(S1);
                double d2 = Double.parseDouble(S2);
                return d1 > d2;
            } catch (NumberFormatException nfe) {
                bool = S1.compareTo(S2);
                return bool > 0;
            }
        } else if (LT.equals(kind)) {
            int bool;
            try {
                double d1 = Double.parseDouble(S1);
                double d2 = Double.parseDouble(S2);
                return d1 < d2;
            } catch (NumberFormatException nfe) {
                bool = S1.compareTo(S2);
                return bool < 0;
            }
        } else if (GE.equals(kind)) {
            int bool;
            try {
                double d1 = Double.parseDouble(S1);
                double d2 = Double.parseDouble(S2);
                return d1 >= d2;
            } catch (NumberFormatException nfe) {
                bool = S1.compareTo(S2);
                return bool >= 0;
            }
        } else if (LE.equals(kind)) {
            int bool;
            try {
                double d1 = Double.parseDouble(S1);
                double d2 = Double.parseDouble(S2);
                return d1 <= d2;
            } catch (NumberFormatException nfe) {
                bool = S1.compareTo(S2);
                return bool <= 0;
            }
        } else {
            // Every other operator on strings, including "-" between non-numeric text, ends here.
            // InterpreterError needs no throws clause, so it must be unchecked.
            throw new InterpreterError("Unimplemented binary String operator:\n"
                    + "\"" + S1 + "\"" + kind + "\"" + S2 + "\"");
        }
    }

    private static Boolean booleanBinaryOperation(Boolean B1, Boolean B2, String kind) {
        // Both operands arrive already evaluated, so && and || here combine two booleans and do
        // not short-circuit. Ordering operators such as ">" on booleans are rejected below.
        boolean lhs = B1.booleanValue(), rhs = B2.booleanValue();

        if (EQ.equals(kind)) {
            return Boolean.valueOf(lhs == rhs);
        } else if (NE1.equals(kind) || NE2.equals(kind)) {
            return Boolean.valueOf(lhs != rhs);
        } else if (OR.equals(kind)) {
            return Boolean.valueOf(lhs || rhs);
        } else if (AND.equals(kind)) {
            return Boolean.valueOf(lhs && rhs);
        } else {
            throw new InterpreterError("unimplemented binary bool operator:\n" + B1 + kind + B2);
        }
    }

    private static Object intBinaryOperation(Integer I1, Integer I2, String kind) {
        // Both ints are widened to long, so +, - and * of two ints cannot overflow. Each result is
        // narrowed back to Integer when it fits and left as Long otherwise: 2,000,000,000 +
        // 2,000,000,000 gives Long 4,000,000,000.
        long lhs = I1.longValue(), rhs = I2.longValue();
        if (LT.equals(kind)) {
            return Boolean.valueOf(lhs < rhs);
        } else if (GT.equals(kind)) {
            return Boolean.valueOf(lhs > rhs);
        } else if (EQ.equals(kind)) {
            return Boolean.valueOf(lhs == rhs);
        } else if (LE.equals(kind)) {
            return Boolean.valueOf(lhs <= rhs);
        } else if (GE.equals(kind)) {
            return Boolean.valueOf(lhs >= rhs);
        } else if (NE1.equals(kind) || NE2.equals(kind)) {
            return Boolean.valueOf(lhs != rhs);
        }
        // 结果在int范围内时返回Integer，否则返回Long
        else if (PLUS.equals(kind)) {
            Long l = new Long(lhs + rhs);
            if (l <= Integer.MAX_VALUE && l >= Integer.MIN_VALUE)
                return new Integer(l.intValue());
            else return l;
        } else if (MINUS.equals(kind)) {
            Long l = new Long(lhs - rhs);
            if (l <= Integer.MAX_VALUE && l >= Integer.MIN_VALUE)
                return new Integer(l.intValue());
            else return l;
        } else if (MULTI.equals(kind)) {
            Long l = new Long(lhs * rhs);
            if (l <= Integer.MAX_VALUE && l >= Integer.MIN_VALUE)
                return new Integer(l.intValue());
            else return l;
        } else if (DIV.equals(kind)) {
            // NaN/Infinity/-Infinity rules
            if (lhs == 0) {
                // A zero dividend returns 0 before the divisor is looked at, so 0 / 0 is also 0.
                return new Integer(0);
            } else if (rhs == 0) {
                // A zero divisor gives the infinity marker matching the dividend's sign.
                return lhs > 0 ? Primitive.POSITIVE_INFINITY : Primitive.NEGATIVE_INFINITY;
            } else {
                // All other integer division returns Double, so 7 / 2 gives 3.5 and 4 / 2 gives
                // 2.0.
                return new Double((new Double(lhs)).doubleValue() / (new Double(rhs)).doubleValue());
            }
        } else if (MOD.equals(kind)) {
            // Java remainder takes the dividend's sign, so -7 % 3 is -1. A zero divisor throws
            // ArithmeticException from long division.
            Long l = new Long(lhs % rhs);
            if (l <= Integer.MAX_VALUE && l >= Integer.MIN_VALUE)
                return new Integer(l.intValue());
            else return l;
        }
        //^ 使用Math.pow计算
        else if (POW.equals(kind)) {
            // Integer powers always come back as Double: 2 ^ 10 gives 1024.0.
            return new Double(Math.pow(lhs, rhs));
        } else {
            throw new InterpreterError("Unimplemented binary int operator:\n" + I1 + kind + I2);
        }
    }

    private static Object longBinaryOperation(Long L1, Long L2, String kind) {
        // Unlike the int case, Long results are never narrowed, and +, - and * wrap on overflow
        // under Java long arithmetic.
        long lhs = L1.longValue(), rhs = L2.longValue();
        if (LT.equals(kind)) {
            return Boolean.valueOf(lhs < rhs);
        } else if (GT.equals(kind)) {
            return Boolean.valueOf(lhs > rhs);
        } else if (EQ.equals(kind)) {
            return Boolean.valueOf(lhs == rhs);
        } else if (LE.equals(kind)) {
            return Boolean.valueOf(lhs <= rhs);
        } else if (GE.equals(kind)) {
            return Boolean.valueOf(lhs >= rhs);
        } else if (NE1.equals(kind) || NE2.equals(kind)) {
            return Boolean.valueOf(lhs != rhs);
        } else if (PLUS.equals(kind)) {
            return new Long(lhs + rhs);
        } else if (MINUS.equals(kind)) {
            return new Long(lhs - rhs);
        } else if (MULTI.equals(kind)) {
            return new Long(lhs * rhs);
        } else if (DIV.equals(kind)) {
            // NaN/Infinity/-Infinity rules
            if (lhs == 0) {
                // Division follows the same zero and infinity rules as the int case and returns
                // Double otherwise.
                return new Integer(0);
            } else if (rhs == 0) {
                return lhs > 0 ? Primitive.POSITIVE_INFINITY : Primitive.NEGATIVE_INFINITY;
            } else {
                return new Double((new Double(lhs)).doubleValue() / (new Double(rhs)).doubleValue());
            }
        } else if (MOD.equals(kind)) {
            // As with ints, a zero divisor throws ArithmeticException.
            return new Long(lhs % rhs);
        }
        //^ 使用Math.pow计算
        else if (POW.equals(kind)) {
            return new Double(Math.pow(lhs, rhs));
        } else {
            throw new InterpreterError("Unimplemented binary long operator:\n" + L1 + kind + L2);
        }
    }

    private static Object floatBinaryOperation(Float F1, Float F2, String kind) throws UtilEvalError {
        // Float arithmetic stays Float, except that division returns Double computed from the
        // widened values.
        float lhs = F1.floatValue(), rhs = F2.floatValue();
        if (LT.equals(kind)) {
            return Boolean.valueOf(lhs < rhs);
        } else if (GT.equals(kind)) {
            return Boolean.valueOf(lhs > rhs);
        } else if (EQ.equals(kind)) {
            return Boolean.valueOf(lhs == rhs);
        } else if (LE.equals(kind)) {
            return Boolean.valueOf(lhs <= rhs);
        } else if (GE.equals(kind)) {
            return Boolean.valueOf(lhs >= rhs);
        } else if (NE1.equals(kind) || NE2.equals(kind)) {
            return Boolean.valueOf(lhs != rhs);
        } else if (PLUS.equals(kind)) {
            return new Float(lhs + rhs);
        } else if (MINUS.equals(kind)) {
            return new Float(lhs - rhs);
        } else if (MULTI.equals(kind)) {
            return new Float(lhs * rhs);
        } else if (DIV.equals(kind)) {
            // NaN/Infinity/-Infinity rules
            if (lhs == 0.0f) {
                return new Integer(0);
            } else if (rhs == 0.0f) {
                return lhs > 0f ? Primitive.POSITIVE_INFINITY : Primitive.NEGATIVE_INFINITY;
            } else {
                // Dividing 1f by 3f widens both to double first, so the result is 1.0 / 3.0 rather
                // than a float quotient.
                return new Double((new Double(lhs)).doubleValue() / (new Double(rhs)).doubleValue());
            }
        } else if (MOD.equals(kind)) {
            // Float remainder of a zero divisor yields NaN instead of throwing.
            return new Float(lhs % rhs);
        }
        //^ 使用Math.pow计算
        else if (POW.equals(kind)) {
            return new Double(Math.pow(lhs, rhs));
        } else {
            throw new InterpreterError("Unimplemented binary float operator:\n" + F1 + kind + F2);
        }
    }

    private static Object doubleBinaryOperation(Double D1, Double D2, String kind) throws UtilEvalError {
        // Comparisons use plain double semantics, so any comparison with NaN is FALSE except !=.
        double lhs = D1.doubleValue(), rhs = D2.doubleValue();
        if (LT.equals(kind)) {
            return Boolean.valueOf(lhs < rhs);
        } else if (GT.equals(kind)) {
            return Boolean.valueOf(lhs > rhs);
        } else if (EQ.equals(kind)) {
            return Boolean.valueOf(lhs == rhs);
        } else if (LE.equals(kind)) {
            return Boolean.valueOf(lhs <= rhs);
        } else if (GE.equals(kind)) {
            return Boolean.valueOf(lhs >= rhs);
        } else if (NE1.equals(kind) || NE2.equals(kind)) {
            return Boolean.valueOf(lhs != rhs);
        } else if (PLUS.equals(kind)) {
            // +, - and * go through BigDecimal built from each double's decimal text, so 0.1 + 0.2
            // is computed as 0.1 + 0.2 = 0.3 instead of the binary result 0.30000000000000004.
            BigDecimal db1 = new BigDecimal(lhs + "");
            BigDecimal db2 = new BigDecimal(rhs + "");
            return new Double(db1.add(db2).doubleValue());
        } else if (MINUS.equals(kind)) {
            BigDecimal db1 = new BigDecimal(lhs + "");
            BigDecimal db2 = new BigDecimal(rhs + "");
            return new Double(db1.subtract(db2).doubleValue());
        } else if (MULTI.equals(kind)) {
            BigDecimal db1 = new BigDecimal(lhs + "");
            BigDecimal db2 = new BigDecimal(rhs + "");
            return new Double(db1.multiply(db2).doubleValue());
        } else if (DIV.equals(kind)) {
            // NaN/Infinity/-Infinity rules
            if (lhs == 0.0f) {
                // Same zero and infinity rules as the other numeric types; ordinary division uses
                // plain double arithmetic without the BigDecimal detour.
                return new Integer(0);
            } else if (rhs == 0.0f) {
                return lhs > 0f ? Primitive.POSITIVE_INFINITY : Primitive.NEGATIVE_INFINITY;
            } else {
                return new Double((new Double(lhs)).doubleValue() / (new Double(rhs)).doubleValue());
            }
        } else if (MOD.equals(kind)) {
            // Double remainder keeps the dividend's sign: -7.5 % 2 is -1.5.
            return new Double(lhs % rhs);
        }
        //^ 使用Math.pow计算
        else if (POW.equals(kind))
            return new Double(Math.pow(lhs, rhs));
        else {
            throw new InterpreterError("Unimplemented binary double operator:\n" + D1 + kind + D2);
        }
    }

    private static Object bigDecimalBinaryOperation(BigDecimal B1, BigDecimal B2, String kind) throws UtilEvalError {
        // compareTo ignores scale, so 2.0 and 2.00 compare equal in every comparison branch below.
        int compare = B1.compareTo(B2);
        if (PLUS.equals(kind)) {
            return B1.add(B2);
        } else if (MINUS.equals(kind)) {
            return B1.subtract(B2);
        } else if (MULTI.equals(kind)) {
            return B1.multiply(B2);
        } else if (DIV.equals(kind)) {
            // NaN/Infinity/-Infinity rules
            if (B1.doubleValue() == 0.0f) {
                // Zero tests go through doubleValue: a zero dividend gives 0 and a zero divisor
                // gives the infinity marker for the dividend's sign.
                return new Integer(0);
            } else if (B2.doubleValue() == 0.0f) {
                return B1.doubleValue() > 0f ? Primitive.POSITIVE_INFINITY : Primitive.NEGATIVE_INFINITY;
            } else {
                // The quotient keeps twelve more decimal places than the larger input scale and
                // rounds half up. For example 1 / 3 with both scales 0 gives 0.333333333333, and 2
                // / 3 gives 0.666666666667.
                int scale = Math.max(B1.scale(), B2.scale()) + 12;

                //默认使用ROUND HALF UP（四舍五入）处理
                return B1.divide(B2, scale, BigDecimal.ROUND_HALF_UP);
            }
        } else if (MOD.equals(kind)) {
            // convert to BigIntegers and back, the fractional part is lost
            return new BigDecimal((B1.toBigInteger()).mod(B2.toBigInteger()));
        }
        //^ 使用Math.pow计算
        else if (POW.equals(kind)) {
            // The power is computed in double and wrapped with new BigDecimal(double), which holds
            // the double's exact binary value.
            return new BigDecimal(Math.pow(B1.doubleValue(), B2.doubleValue()));
        } else if (GT.equals(kind)) {
            return compare > 0 ? Boolean.TRUE : Boolean.FALSE;
        } else if (GE.equals(kind)) {
            return compare >= 0 ? Boolean.TRUE : Boolean.FALSE;
        } else if (LT.equals(kind)) {
            return compare < 0 ? Boolean.TRUE : Boolean.FALSE;
        } else if (LE.equals(kind)) {
            return compare <= 0 ? Boolean.TRUE : Boolean.FALSE;
        } else if (EQ.equals(kind)) {
            return compare == 0 ? Boolean.TRUE : Boolean.FALSE;
        } else if (NE1.equals(kind) || NE2.equals(kind)) {
            return compare != 0 ? Boolean.TRUE : Boolean.FALSE;
        } else {
            throw new InterpreterError("Unimplemented binary bigDecimal operator:\n" + B1 + kind + B2);
        }
    }


    private static Object dateBinaryOperation(Date D1, Date D2, String kind) {
        if (LT.equals(kind)) {
            // Dates compare by their millisecond time.
            return D1.compareTo(D2) < 0 ? Boolean.TRUE : Boolean.FALSE;
        } else if (GT.equals(kind)) {
            return D1.compareTo(D2) > 0 ? Boolean.TRUE : Boolean.FALSE;
        } else if (EQ.equals(kind)) {
            return D1.compareTo(D2) == 0 ? Boolean.TRUE : Boolean.FALSE;
        } else if (LE.equals(kind)) {
            return D1.compareTo(D2) <= 0 ? Boolean.TRUE : Boolean.FALSE;
        } else if (GE.equals(kind)) {
            return D1.compareTo(D2) >= 0 ? Boolean.TRUE : Boolean.FALSE;
        } else if (NE1.equals(kind) || NE2.equals(kind)) {
            return D1.compareTo(D2) != 0 ? Boolean.TRUE : Boolean.FALSE;
        } else if (MINUS.equals(kind)) {
            // Date minus date gives whole days. The integer division truncates toward zero, so a
            // 36-hour gap gives 1 and a -36-hour gap gives -1. The divisor 86,400,000 fits in an
            // int.
            long time1 = D1.getTime();
            long time2 = D2.getTime();
            long timeDistance = time1 - time2;
            int days = (int) (timeDistance / (1000 * 60 * 60 * 24));
            return new Integer(days);
        } else {
            // Any other date operator, such as "+" between two dates, is rejected here.
            throw new InterpreterError("Unimplemented binary double operator:\n" + D1 + kind + D2);
        }
    }

    /**
     * Boolean unary operation.
     */
    static boolean booleanUnaryOperation(Boolean B, String kind) throws UtilEvalError {
        // Only logical not ("!") is accepted; unlike the numeric unary methods, a bad operator
        // raises the checked UtilEvalError.
        boolean operand = B.booleanValue();
        if (BOOL.equals(kind)) {
            return !operand;
        } else {
            throw new UtilEvalError("Operator inappropriate for boolean:\n" + kind + B);
        }
    }

    /**
     * Unary plus returns the value as is. Negating Integer.MIN_VALUE gives Integer.MIN_VALUE again
     * under two's-complement int arithmetic.
     */
    static int intUnaryOperation(Integer I, String kind) {
        int operand = I.intValue();
        if (PLUS.equals(kind)) {
            return operand;
        } else if (MINUS.equals(kind)) {
            return -operand;
        } else {
            throw new InterpreterError("bad integer unaryOperation:\n" + kind + I);
        }
    }

    /**
     * Same rules as the int version, and negating Long.MIN_VALUE likewise returns Long.MIN_VALUE.
     */
    static long longUnaryOperation(Long L, String kind) {
        long operand = L.longValue();
        if (PLUS.equals(kind)) {
            return operand;
        } else if (MINUS.equals(kind)) {
            return -operand;
        } else {
            throw new InterpreterError("bad long unaryOperation:\n" + kind + L);
        }
    }

    /**
     * Float negation only flips the sign, so -0.0f is produced from 0.0f.
     */
    static float floatUnaryOperation(Float F, String kind) {
        float operand = F.floatValue();
        if (PLUS.equals(kind)) {
            return operand;
        } else if (MINUS.equals(kind)) {
            return -operand;
        } else {
            throw new InterpreterError("bad float unaryOperation:\n" + kind + F);
        }
    }

    /**
     * Double negation only flips the sign, so -0.0 is produced from 0.0.
     */
    static double doubleUnaryOperation(Double D, String kind) {
        double operand = D.doubleValue();
        if (PLUS.equals(kind)) {
            return operand;
        } else if (MINUS.equals(kind)) {
            return -operand;
        } else {
            throw new InterpreterError("bad double unaryOperation:\n" + kind + D);
        }
    }

    /**
     * BigDecimal negation keeps the scale of the original value.
     */
    static BigDecimal bigDecimalUnaryOperation(BigDecimal B, String kind) {
        if (PLUS.equals(kind)) {
            return B;
        } else if (MINUS.equals(kind)) {
            return B.negate();
        } else {
            throw new InterpreterError("bad bigDecimal unaryOperation:\n" + kind + B);
        }
    }


    // end unary operations


    /**
     * Unwraps variables and promotes both operands to a common type.
     * If either operand is a Primitive both are returned unchanged.
     */
    private static Object[] promotePrimitives(Object left, Object right) {
        // Any Primitive on either side skips every conversion, so null, infinity and other markers
        // reach binaryOperationImpl as they are.
        if (left instanceof Primitive || right instanceof Primitive) {
            return new Object[]{left, right};
        }
        //此处获取变量实际值

        while (left instanceof Variable) {
            // The loops unwrap Variables until a plain value remains, which handles a Variable
            // whose value is itself a Variable.
            left = ((Variable) left).getValue();
        }
        while (right instanceof Variable) {
            right = ((Variable) right).getValue();
        }

        // Character becomes String and Byte or Short become Integer, so the type ladder below only
        // needs to handle the larger numeric types.
        left = promoteCharByteShort(left);
        right = promoteCharByteShort(right);
        // When exactly one side is a Date, the other side's text is parsed as a date; a number 5
        // becomes the text "5". Unparseable text yields the current time from string2Date rather
        // than an error.
        if (left instanceof Date && !(right instanceof Date)) {
            right = string2Date(right.toString());
        } else if (right instanceof Date && !(left instanceof Date)) {
            left = string2Date(left.toString());
        }
        // Numeric promotion order is BigDecimal, then Double, then Long. Integer 3 with Double 1.5
        // becomes Double 3.0, Integer with Long becomes Long, and two values of the same class
        // stay untouched.
        if (left instanceof Number && right instanceof Number) {
            if (left instanceof BigDecimal || right instanceof BigDecimal) {
                if (!(left instanceof BigDecimal)) {
                    // new BigDecimal(double) keeps the exact binary value, so a Double 0.1 becomes
                    // 0.1000000000000000055511151231257827021181583404541015625.
                    left = new BigDecimal(((Number) left).doubleValue());
                }
                if (!(right instanceof BigDecimal)) {
                    right = new BigDecimal(((Number) right).doubleValue());
                }
            } else if (left instanceof Double || right instanceof Double) {
                if (!(left instanceof Double)) {
                    left = new Double(((Number) left).doubleValue());
                }
                if (!(right instanceof Double)) {
                    right = new Double(((Number) right).doubleValue());
                }
            } else if (left instanceof Long || right instanceof Long) {
                if (!(left instanceof Long)) {
                    left = new Long(((Number) left).longValue());
                }
                if (!(right instanceof Long)) {
                    right = new Long(((Number) right).longValue());
                }
            } else if (left.getClass() != right.getClass()) {

                // Any remaining class mix, such as Integer with Float, is rebuilt from decimal
                // text as BigDecimal: Integer 3 and Float 1.5f become 3 and 1.5.
                left = new BigDecimal(left.toString());
                right = new BigDecimal(right.toString());
            }
        }
        // Two dates are rebuilt from their millisecond time, so subclass instances become plain
        // Date objects and the originals are not passed on.
        if (left instanceof Date && right instanceof Date) {
            left = new Date(((Date) left).getTime());
            right = new Date(((Date) right).getTime());
        }
        // If either side is text at this point, both sides become strings so that
        // stringBinaryOperation can handle them; Integer 5 == "5" becomes "5" == "5", which is
        // TRUE.
        if (left instanceof CharSequence || right instanceof CharSequence) {
            left = left == Primitive.NULL ? left : left.toString();
            right = right == Primitive.NULL ? right : right.toString();
        }

        return new Object[]{left, right};
    }

    /**
     * 将字符串转换为日期
     *
     * @param str
     * @return
     */
    private static Date string2Date(String str) {
        // A null input yields the current time rather than null.
        if (str == null) {
            return new Date();
        }
        Date date = null;
        // The two FunctionHelper date formats are tried in turn; the first attempt catches any
        // exception, and only a failure of the second is logged at WARNING.
        try {
            date = FunctionHelper.Date_FORMAT.parse(str);
        } catch (Exception e) {
            try {
                date = FunctionHelper.Date_FORMAT1.parse(str);
            } catch (ParseException pe) {
                FRContext.getLogger().log(Level.WARNING, pe.getMessage(), pe);
            }
        }
        // Any parse failure also yields the current time, so date comparisons always receive a
        // Date.
        if (date == null) {
            return new Date();
        } else {
            return date;
        }
    }

    /**
     * 根据字符串生成对应的数字
     *
     * @param str 字符串
     * @return
     */
    static Number string2Number(String str) {
        // Null and the empty string both count as 0, which lets string arithmetic treat an empty
        // cell as zero.
        if (str == null
                || ComparatorUtils.equals(str, "")) {
            return new Integer(0);
        }

        try {
            // Strings of digits only become Integer, so "12" gives 12. Anything with a sign, point
            // or exponent goes to Double: "-3" gives -3.0 and "2.5" gives 2.5. A digit string too
            // large for int makes Integer.valueOf throw, and the catch returns null without trying
            // Double.
            if (str.matches("\\d+")) {
                return Integer.valueOf(str);
            }
            return Double.valueOf(str);
        } catch (NumberFormatException e) {
            // A null result tells the caller the text is not numeric, and binaryOperationImpl then
            // leaves both strings as they are.
            return null;
        }
    }

    /**
     * Character => String, Byte or Short => Integer,
     * else do nothing
     */
    static Object promoteCharByteShort(Object wrapper) {
        // Character becomes its one-character String, Byte and Short widen to Integer, and
        // everything else, including null, is returned unchanged.
        if (wrapper instanceof Character) {
            return wrapper.toString();
        } else if (wrapper instanceof Byte || wrapper instanceof Short) {
            return new Integer(((Number) wrapper).intValue());
        } else {
            return wrapper;
        }
    }

}
