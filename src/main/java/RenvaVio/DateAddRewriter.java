/*
 * Rewrites two-argument ADDDATE, DATE_ADD, SUBDATE and DATE_SUB calls into one DATEADD call whose
 * arguments are a date-part literal, an amount and the original date. canRewrite has to accept a
 * call before rewrite is given it, because rewrite casts to FunctionCall and treats any
 * non-Literal second argument as an IntervalExpression without checking. Subtraction becomes
 * addition of a negated amount.
 */
package RenvaVio;

final class DateAddRewriter implements FunctionRewriter {
    private static final String[] ADD_FUNCTION_NAMES = new String[]{"ADDDATE", "DATE_ADD"};
    private static final String[] SUB_FUNCTION_NAMES = new String[]{"SUBDATE", "DATE_SUB"};
    private static final Literal YEAR_PART = new Literal(new SqlToken(TokenType.STRING, "YEAR"));
    private static final Literal MONTH_PART = new Literal(new SqlToken(TokenType.STRING, "MONTH"));
    private static final Literal DAY_PART = new Literal(new SqlToken(TokenType.STRING, "DAY"));
    private static final Literal HOUR_PART = new Literal(new SqlToken(TokenType.STRING, "HOUR"));
    private static final Literal MINUTE_PART = new Literal(new SqlToken(TokenType.STRING, "MINUTE"));
    private static final Literal SECOND_PART = new Literal(new SqlToken(TokenType.STRING, "SECOND"));
    /**
     * Used to negate interval amounts, which are expressions rather than known numbers and so are
     * multiplied instead of negated directly.
     */
    private static final Literal MINUS_ONE = new Literal(new SqlToken(TokenType.NUMBER, "-1"));

    DateAddRewriter() {
    }

    @Override
    public Expression rewrite(FunctionExpression fct) throws Exception {
        FunctionCall f = (FunctionCall)fct;
        ExpressionList args = new ExpressionList();
        // True for SUBDATE and DATE_SUB; canRewrite has already limited the name to the four
        // listed.
        boolean isSubFunction = -1 != PlatformUtils.indexOf(SUB_FUNCTION_NAMES, fct.getName());
        // A plain literal amount counts as days: DATE_ADD(d, 5) becomes DATEADD('DAY', 5, d).
        if (f.getArguments().get(1) instanceof Literal) {
            args.add(DAY_PART);
            if (isSubFunction) {
                // The literal is read as an int and negated, so SUBDATE(d, 5) becomes
                // DATEADD('DAY', -5, d).
                int days = -f.getArguments().get(1).getValue().toInt(0);
                args.add(new Literal(new SqlToken(TokenType.NUMBER, days + "")));
            } else {
                args.add(f.getArguments().get(1));
            }
            args.add(f.getArguments().get(0));
        } else {
            IntervalExpression intervalFunction = (IntervalExpression)f.getArguments().get(1);
            IntervalUnit intervalUnit = intervalFunction.getUnit();
            // For an interval the unit picks the part: DATE_SUB(d, INTERVAL 3 MONTH) becomes
            // DATEADD('MONTH', -1 * 3, d).
            if (intervalUnit.getPart() == DatePart.YEAR) {
                args.add(YEAR_PART);
            } else if (intervalUnit.getPart() == DatePart.MONTH) {
                args.add(MONTH_PART);
            } else if (intervalUnit.getPart() == DatePart.DAY) {
                args.add(DAY_PART);
            } else if (intervalUnit.getPart() == DatePart.HOUR) {
                args.add(HOUR_PART);
            } else if (intervalUnit.getPart() == DatePart.MINUTE) {
                args.add(MINUTE_PART);
            } else if (intervalUnit.getPart() == DatePart.SECOND) {
                args.add(SECOND_PART);
            }
            // Only these six units add a part literal; for any other unit the DATEADD gets just
            // the amount and the date.
            if (isSubFunction) {
                args.add(new BinaryExpression(Operator.MULTIPLY, MINUS_ONE, intervalFunction.getAmount()));
            } else {
                args.add(intervalFunction.getAmount());
            }
            args.add(f.getArguments().get(0));
        }
        if (fct.hasAlias()) {
            return new FunctionCall("DATEADD", f.getAlias(), args);
        }
        return new FunctionCall("DATEADD", args);
    }

    @Override
    public boolean canRewrite(FunctionExpression fct) {
        if (!(fct instanceof FunctionCall)) {
            return false;
        }
        FunctionCall f = (FunctionCall)fct;
        // Accepts only the four names, exactly two arguments, and a second argument that is a
        // Literal or an IntervalExpression.
        return (-1 != PlatformUtils.indexOf(ADD_FUNCTION_NAMES, fct.getName()) || -1 != PlatformUtils.indexOf(SUB_FUNCTION_NAMES, fct.getName())) && 2 == f.getArguments().size() && (f.getArguments().get(1) instanceof Literal || f.getArguments().get(1) instanceof IntervalExpression);
    }
}
