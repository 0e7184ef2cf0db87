/*
 * Rewrites comparisons between a DATE column and a literal so that <= and > bounds become
 * day-aligned bounds on the following day, then passes every predicate to the base rewriter. Table
 * schemas come from the connection once, on the first column-to-literal comparison, and are kept
 * in tableMap for later predicates.
 */
package RenvaVio;

import java.util.Hashtable;

final class PredicateRewriter extends ConditionRewriter {
	private Hashtable<String, TableSchema> tableMap;
	private ConnectionProperties3 connection;

	public PredicateRewriter(ConnectionProperties3 connection) throws Exception {
		this.connection = connection;
		tableMap = null;
	}

	@Override
	protected SearchCondition rewrite(SearchCondition predicate) throws Exception {

		if (predicate instanceof ComparisonCondition) {
			ComparisonCondition comparison = (ComparisonCondition) predicate;
			Expression left = comparison.getLeft();
			Expression right = comparison.getRight();
			if (left instanceof ColumnReference && right instanceof Literal) {
				NamedExpression column = (NamedExpression) left;
				if (tableMap == null)
					tableMap = connection.loadTableSchemas(query);
				TableRef table = query.findTable((column.getTable() == null ? null : column.getTable().getAlias()));
				// The schema is looked up by lower-cased table name; the column must exist in it
				// and have SQL type 91, which the branch below labels DATE.
				TableSchema schema = table == null || table.getName() == null ? null : tableMap.get(table.getName().toLowerCase());
				if (schema != null
						&& schema.findColumn(column.getName(), column.getQualifierName()) != -1
						&& schema.getColumn(column.getName()).getDataType() == 91) {
					Literal literal = (Literal) right;
					ComparisonOperator op = comparison.getComparisonOperator();
					// "<= d" becomes "< d+1" and "> d" becomes ">= d+1"
					if (op == ComparisonOperator.SMALLER_EQUAL
							|| op == ComparisonOperator.BIGGER) {
						Literal adjusted = null;
						int literalType = literal.getSqlType();
						if (literalType == 12) { // 12 VARCHAR
							// The date moves forward one day and is rebuilt from year, month and
							// day only, dropping any time part, so a timestamp literal at noon on
							// day d becomes the start of day d+1.
							DateValue date = DateValue.parse(literal.getText(), false);
							date.addDays(1);
							date = new DateValue(date.getYear(), date.getMonth(),
									date.getDay());
							adjusted = new Literal(DataType.STRING, date.toString());
						} else if (literalType == 91 ||  literalType == 93) { // 91 DATE, 93 TIMESTAMP
							DateValue date = (DateValue)literal.getValue();
							date.addDays(1);
							date = new DateValue(date.getYear(), date.getMonth(),
									date.getDay());
							adjusted = new TypedLiteral(literal.getLiteralType(), new TypedValue(
									literal.getSqlType(), date, TypedValue.DEFAULT));
						}
						// Other literal types leave adjusted null, and then the predicate stays as
						// it was; <, >= and = are never rewritten.
						if (adjusted != null) {
							if (op == ComparisonOperator.BIGGER) {
								predicate = new ComparisonCondition(left,
										ComparisonOperator.BIGGER_EQUAL, adjusted);
							} else if (op == ComparisonOperator.SMALLER_EQUAL) {
								predicate = new ComparisonCondition(left,
										ComparisonOperator.SMALLER, adjusted);
							}
						}
					}
				}
			}
		}
		// The base rewrite always runs, on the new predicate when one was built.
		return super.rewrite(predicate);
	}
}
