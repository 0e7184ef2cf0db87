/*
 * Resolves the result type of an AVG aggregate once and memoizes it. The base aggregate's type is
 * kept as is for data type codes 3, 91, 92 and 93. Any other code is replaced by type 8, whose
 * three size values come from ColumnSizes for the context's provider.
 */
package RenvaVio;

import java.util.List;

final class AvgFunction extends AggregateFunction
{
    /**
     * Null until the first resolveType call; after that it is returned without reading the context
     * again.
     */
    private TypeSpec cachedResult;

    public AvgFunction(FunctionContext tc, List<Expression> operands) {
        super(tc, "AVG", operands);
    }

    @Override
    public TypeSpec resolveType(FunctionContext dsr)
            throws Exception
            {
        if (cachedResult == null)
        {
            TypeSpec type = super.resolveType(dsr);
            int forcedType = -1;

            // decimal and date/time types keep their own type, everything else averages as double
            switch (type.dataType) {
                case 3:
                case 91:
                case 92:
                case 93:
                    break;
                default:
                    forcedType = 8;
            }

            if (forcedType == -1)
            {
                cachedResult = type;
            }
            else {
                int[] colSize = ColumnSizes.getSizes(dsr.getProvider(), forcedType, null, null, null, false);

                cachedResult = new TypeSpec(forcedType, colSize[0], colSize[1], colSize[2]);
            }
        }

        return cachedResult;
            }
}
