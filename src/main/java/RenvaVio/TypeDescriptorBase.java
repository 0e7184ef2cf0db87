/*
 * Builds TypeSpec descriptions of SQL column types, keyed by java.sql.Types codes, and caches
 * them; -1 always means a size, precision or scale was not given. The constructor reads
 * per-connection limits and defaults from connection properties, or, with no properties, fills
 * every cache field with built-in specs. createTypeSpec rejects a missing required part with an
 * exception, while buildTypeSpec fills any missing part from defaults instead. Both builders read
 * and fill the same per-instance cache fields and fall back to the specs of the static defaults
 * instance. Subclasses supply default precision and scale per type, and the getters report values
 * from the shared defaults.
 */
package RenvaVio;

import java.sql.Types;

/**
 * Subclasses must implement getDefaultPrecision, getDefaultScale and resolveSize. The
 * no-properties branch of the constructor calls the first two, and Java runs that before any
 * subclass field initializer or constructor body, so those overrides must not depend on subclass
 * state set there.
 */
public abstract class TypeDescriptorBase
{

    // Cached TypeSpec instances, one per data type.
    private TypeSpec tinyint;
    /**
     * Each cache field is assigned only while it is null, so it keeps the first spec built for its
     * type, or the built-in default when the instance was constructed without properties. A later
     * request reuses that object only when every compared part matches; otherwise the request gets
     * a new spec and the cache is left unchanged.
     */
    private TypeSpec smallint;
    private TypeSpec integer;
    private TypeSpec bigint;
    private TypeSpec floatType;
    private TypeSpec doubleType;
    private TypeSpec decimal;
    private TypeSpec booleanType;
    private TypeSpec time;
    private TypeSpec date;
    private TypeSpec timestamp;
    private TypeSpec varchar;
    /**
     * Key-column VARCHAR specs are matched against this field rather than against varchar. A key
     * size capped at maxKeyColumnSize is therefore compared with earlier key sizes, never with
     * sizes of ordinary columns.
     */
    private TypeSpec keyVarchar;
    private TypeSpec binary;

    // Default size for a column, from the "defaultcolumnsize" property.
    protected int defaultColumnSize;

    // Column size of boolean columns, from the "booleancolumnsize" property.
    protected int booleanColumnSize;

    // This is default columnsize for DATETIME.
    protected int datetimeColumnSize;

    // This is default columnsize for DATE type.
    protected int dateColumnSize;

    // This is default columnsize for TIME type.
    protected int timeColumnSize;

    // Default precision for decimal and/or numeric type.
    protected int defaultDecimalPrecision;

    // Default scale for decimal and/or numeric type.
    protected int defaultDecimalScale;

    // Default scale for datetime type.
    protected int defaultTimestampScale;

    // Upper limit for the size of key columns.
    protected int maxKeyColumnSize;

    // Upper limit for the size of varchar columns.
    protected int maximumColumnSize;

    // Default maximum for precision. If has been exceeded, truncate it.
    protected int maxPrecision;

    // This is default displaysize for decimal type.
    protected int defaultDecimalDisplaySize;

    /**
     * Static, so every instance and subclass shares one reference. Its spec fields are returned
     * whenever a request omits every relevant part, and getColumnSize, getPrecision and getScale
     * read from it. It must be non-null, with the spec needed for the type filled, before any of
     * those paths runs; otherwise they throw a NullPointerException.
     */
    protected static TypeDescriptorBase defaults;

    /**
     * Two modes. With properties, the constructor reads the limits and leaves all fourteen cache
     * fields null, so specs are cached lazily on first request. With null, it fills all fourteen
     * cache fields with built-in specs, and the numeric limit fields are never read, so they keep
     * Java's default of 0.
     */
    protected TypeDescriptorBase(ConnectionProperties3 properties)
    {
        if (properties != null)
        {
            // Each two-argument getIntProperty call passes -1 as the parse fallback and also
            // returns -1 if parsing throws. -1 is the "not set" value that the cap and default
            // checks in both builders test for.
            maximumColumnSize = getIntProperty(properties, "MaximumColumnSize");

            // The maximum column size caps the default column size.
            defaultColumnSize = getIntProperty(properties, "defaultcolumnsize");

            // Example: MaximumColumnSize 4000 and defaultcolumnsize 8000 give defaultColumnSize
            // 4000. With a maximum of -1 no cap applies. With a default of -1 the condition 100 <
            // -1 fails for a maximum of 100, so the default stays unset. Capping here is why the
            // VARCHAR paths that use defaultColumnSize never apply maximumColumnSize again.
            if ((maximumColumnSize != -1) && (maximumColumnSize < defaultColumnSize))
            {
                defaultColumnSize = maximumColumnSize;
            }

            // The decimal and timestamp defaults are applied by the builders only when they are
            // greater than -1. Left at -1, the shared defaults specs decide precision and scale.
            defaultDecimalPrecision = getIntProperty(properties, "defaultdecimalprecision");
            defaultDecimalScale = getIntProperty(properties, "defaultdecimalscale");
            defaultTimestampScale = getIntProperty(properties, "defaulttimestampscale");
            booleanColumnSize = getIntProperty(properties, "booleancolumnsize");
            datetimeColumnSize = getIntProperty(properties, "datetimecolumnsize");
            dateColumnSize = getIntProperty(properties, "datecolumnsize");
            timeColumnSize = getIntProperty(properties, "timecolumnsize");
            // This is the only property read here with a fallback other than -1. 38 is passed as
            // the parse fallback, so DECIMAL, FLOAT and DOUBLE precisions are capped at 38 unless
            // the property gives another value. An explicit -1 leaves the cap off, because every
            // cap test checks maxPrecision != -1 first.
            maxPrecision = getIntProperty(properties, "maxprecision", 38);

            maxKeyColumnSize = getIntProperty(properties, "MaxKeyColumnSize");
            // When the plain property lookup yields -1, a second lookup through
            // ConfigKey.MaxKeyColumnSize is made with 255 passed as its fallback. maxKeyColumnSize
            // then bounds every key-column VARCHAR size the builders produce.
            if (maxKeyColumnSize == -1)
            {
                maxKeyColumnSize = properties.getIntProperty(ConfigKey.MaxKeyColumnSize, 255);
            }
            defaultDecimalDisplaySize = getIntProperty(properties, "defaultdecimaldisplaysize");
        }
        else
        {
            // Using default value for built-in data types.
            this.tinyint = new TypeSpec(Types.TINYINT, 1, this.getDefaultPrecision(Types.TINYINT), 0);
            // Each built-in size matches what getDefaultColumnSize returns for that type, for
            // example 2 for SMALLINT and 17 for DECIMAL. Precision comes from the subclass hook.
            // TypeSpec arguments run type, size, precision, scale, matching the size, precision
            // and scale fields the builders compare.
            this.smallint = new TypeSpec(Types.SMALLINT, 2, this.getDefaultPrecision(Types.SMALLINT), 0);
            this.integer = new TypeSpec(Types.INTEGER, 4, this.getDefaultPrecision(Types.INTEGER), 0);
            this.bigint = new TypeSpec(Types.BIGINT, 8, this.getDefaultPrecision(Types.BIGINT), 0);
            this.floatType = new TypeSpec(Types.FLOAT, 4, this.getDefaultPrecision(Types.FLOAT), 0);
            this.doubleType = new TypeSpec(Types.DOUBLE, 8, this.getDefaultPrecision(Types.DOUBLE), 0);
            this.decimal = new TypeSpec(Types.DECIMAL, 17, this.getDefaultPrecision(Types.DECIMAL), this.getDefaultScale(Types.DECIMAL));
            this.booleanType = new TypeSpec(Types.BOOLEAN, 1, this.getDefaultPrecision(Types.BOOLEAN), 0);
            // TIME and TIMESTAMP get precision 0 and a subclass-supplied default scale. DATE gets
            // neither precision nor scale.
            this.time = new TypeSpec(Types.TIME, 5, 0, this.getDefaultScale(Types.TIME));
            this.date = new TypeSpec(Types.DATE, 3, 0, 0);
            this.timestamp = new TypeSpec(Types.TIMESTAMP, 8, 0, this.getDefaultScale(Types.TIMESTAMP));

            // The default varchar size is 2000.
            this.varchar = new TypeSpec(Types.VARCHAR, 2000, 0, 0);

            // Varchar size used for key columns.
            this.keyVarchar = new TypeSpec(Types.VARCHAR, 255, 0, 0);
            // BINARY shares VARCHAR's 2000 size and, like it, carries no precision or scale.
            this.binary = new TypeSpec(Types.BINARY, 2000, 0, 0);
        }// end else
    }

    // Creates type specification, which is used to capture all details
    // of a data type and its options.
    public TypeSpec createTypeSpec(int datatype, Object columnSize, Object precision, Object scale) throws Exception
    {
        // Passes false for isKeyColumn, so a VARCHAR built through this overload is bounded only
        // by maximumColumnSize, never by maxKeyColumnSize.
        return this.createTypeSpec(datatype, columnSize, precision, scale, false);
    }

    // Creates type specification, which is used to capture all details
    // of a data type and its options.
    public TypeSpec createTypeSpec(int datatype, Object columnSize, Object precision, Object scale, boolean isKeyColumn) throws Exception
    {
        // Each boxed or textual argument goes through toInt first. A null becomes -1 (not given),
        // and an argument that cannot be converted throws before any type logic runs or any cache
        // field changes.
        return this.createTypeSpec(datatype, toInt(columnSize), toInt(precision), toInt(scale), isKeyColumn);
    }

    // Creates type specification, which is used to capture all details
    // of a data type and its options.
    public TypeSpec createTypeSpec(int datatype, int columnSize, int precision, int scale) throws Exception
    {
        // Plain int overload for non-key columns; the caller must already use -1 for every omitted
        // part.
        return this.createTypeSpec(datatype, columnSize, precision, scale, false);
    }

    // Creates type specification, which is used to capture all details
    // of a data type and its options.
    public TypeSpec createTypeSpec(int datatype, int columnSize, int precision, int scale, boolean isKeyColumn) throws Exception
    {
        // Specification of the data type and its options. 
        TypeSpec spec = null;

        // Most cases follow one order. If all relevant parts are -1, return the shared default
        // spec. Otherwise reject a missing required part through a check method, fill the
        // remaining parts, apply caps, then return the cached spec on an exact match or a new
        // spec. Which part is required differs per type.
        switch (datatype)
        {
            case java.sql.Types.INTEGER:
            {
                // The shared default applies only when both size and precision are omitted. A
                // caller giving only a size must still give precision, so (4, -1) throws from
                // checkPrecision, while (-1, 10) passes and takes size 4.
                if ((columnSize == -1) && (precision == -1))
                {
                    return defaults.integer;
                }
                checkPrecision(precision, datatype);
                if (columnSize == -1)
                {
                    columnSize = getDefaultColumnSize(datatype);
                }

                // Sizes may differ per connection, so the cache is per instance.
                if (this.integer == null)
                {
                    this.integer = new TypeSpec(datatype, columnSize, precision, 0);
                }

                // Trace: a first call with (-1, 10) fills size 4 and caches (4, 10). A later (4,
                // 10) returns that same object, while (4, 12) gets a new spec and the cache stays
                // (4, 10). Scale is always stored as 0 for the integer types, so any scale
                // argument is ignored.
                if ((this.integer.size == columnSize) && (this.integer.precision == precision))
                {
                    spec = this.integer;
                }
                else
                {
                    spec = new TypeSpec(datatype, columnSize, precision, 0);
                }

                break;
            }

            case java.sql.Types.SMALLINT:
            {
                // Same flow as INTEGER, using the smallint cache; an omitted size becomes 2.
                if ((columnSize == -1) && (precision == -1))
                {
                    return defaults.smallint;
                }

                checkPrecision(precision, datatype);

                if (columnSize == -1)
                {
                    columnSize = getDefaultColumnSize(datatype);
                }

                if (this.smallint == null)
                {
                    this.smallint = new TypeSpec(datatype, columnSize, precision, 0);
                }

                if ((this.smallint.size == columnSize) && (this.smallint.precision == precision))
                {
                    spec = this.smallint;
                }
                else
                {
                    spec = new TypeSpec(datatype, columnSize, precision, 0);
                }

                break;
            }

            case java.sql.Types.BIGINT:
            {
                // Same flow as INTEGER, using the bigint cache; an omitted size becomes 8.
                if ((columnSize == -1) && (precision == -1))
                {
                    return defaults.bigint;
                }

                checkPrecision(precision, datatype);

                if (columnSize == -1)
                {
                    columnSize = getDefaultColumnSize(datatype);
                }

                if (this.bigint == null)
                {
                    this.bigint = new TypeSpec(datatype, columnSize, precision, 0);
                }

                if ((this.bigint.size == columnSize) && (this.bigint.precision == precision))
                {
                    spec = this.bigint;
                }
                else
                {
                    spec = new TypeSpec(datatype, columnSize, precision, 0);
                }

                break;
            }

            case java.sql.Types.TINYINT:
            {
                // Same flow as INTEGER, using the tinyint cache; an omitted size becomes 1.
                if ((columnSize == -1) && (precision == -1))
                {
                    return defaults.tinyint;
                }

                checkPrecision(precision, datatype);

                if (columnSize == -1)
                {
                    columnSize = getDefaultColumnSize(datatype);
                }

                // Sizes may differ per connection, so the cache is per instance.
                if (this.tinyint == null)
                {
                    this.tinyint = new TypeSpec(datatype, columnSize, precision, 0);
                }

                if ((this.tinyint.size == columnSize) && (this.tinyint.precision == precision))
                {
                    spec = this.tinyint;
                }
                else
                {
                    spec = new TypeSpec(datatype, columnSize, precision, 0);
                }

                break;
            }

            case java.sql.Types.BINARY:
            {
                // Only the size matters for BINARY: precision and scale are ignored and stored as
                // 0. An omitted size returns the shared default spec without reading or filling
                // this instance's binary cache.
                if (columnSize == -1)
                {
                    spec = defaults.binary;
                }
                else
                {
                    checkColumnSize(columnSize, datatype);

                    if (this.binary == null)
                    {
                        this.binary = new TypeSpec(datatype, columnSize, 0, 0);
                    }

                    // BINARY specs are matched by size alone, since the other two parts are always
                    // 0.
                    if (this.binary.size == columnSize)
                    {
                        spec = this.binary;
                    }
                    else
                    {
                        spec = new TypeSpec(datatype, columnSize, 0, 0);
                    }
                }//end else

                break;
            }
            case java.sql.Types.DECIMAL:
            {
                // DECIMAL starts from the shared spec only when all three parts are omitted.
                // Giving any single part skips this block and requires both precision and scale
                // below.
                if ((columnSize == -1) && (precision == -1) &&
                    (scale == -1))
                {
                    spec = defaults.decimal;

                    // A configured default replaces a part only where it differs from the shared
                    // spec. When it equals the shared value, the part stays -1, which lets the
                    // early return below hand back the shared object itself.
                    if (defaultDecimalPrecision > -1 &&
                        spec.precision != defaultDecimalPrecision)
                    {
                        precision = defaultDecimalPrecision;
                    }

                    if (defaultDecimalScale > -1 &&
                        spec.scale != defaultDecimalScale)
                    {
                        scale = defaultDecimalScale;
                    }

                    // This cap is tested against the shared spec's precision, not against the
                    // configured default. Because it runs after the configured default, it
                    // overrides that default whenever the shared precision exceeds maxPrecision.
                    if (maxPrecision != -1 &&
                        spec.precision > maxPrecision)
                    {
                        precision = maxPrecision;
                    }

                    // Example: say the shared spec has precision 18 and scale 0,
                    // defaultDecimalPrecision is 10 and the scale default is unset. Precision
                    // becomes 10, so the early return is skipped. Size then becomes 17 and scale
                    // the subclass default, and the completed spec is validated and cached below.
                    if (columnSize == -1 && precision == -1 && scale == -1)
                    {
                        return spec;
                    }
                    else
                    {
                        if (columnSize == -1)
                        {
                            columnSize = getDefaultColumnSize(datatype);
                        }
                        if (precision == -1)
                        {
                            precision = getDefaultPrecision(datatype);
                        }
                        if (scale == -1)
                        {
                            scale = getDefaultScale(datatype);
                        }
                    }
                }//end if

                // Arriving from the block above, every part is already filled and this check
                // passes. Otherwise a caller giving any DECIMAL part must give both precision and
                // scale, and only the size may be omitted.
                checkPrecisionAndScale(precision, scale, datatype);

                if (columnSize == -1)
                {
                    columnSize = getDefaultColumnSize(datatype);
                }

                // Check for Maximum numeric size that backend database supports.
                if (maxPrecision != -1)
                {
                    // A precision above the backend limit is lowered instead of rejected: with
                    // maxPrecision 38, a requested 50 becomes 38. The value after this step is
                    // what the cache is compared against.
                    if (precision > maxPrecision)
                    {
                        precision = maxPrecision;
                    }
                }//end if

                // Sizes may differ per connection, so the cache is per instance.
                if (decimal == null)
                {
                    decimal = new TypeSpec(datatype, columnSize, precision, scale);
                }

                // All three parts are compared, because a DECIMAL's scale, unlike an integer
                // type's, varies per request.
                if ((decimal.size == columnSize) &&
                    (decimal.precision == precision) &&
                    (decimal.scale == scale))
                {
                    spec = decimal;
                }
                else
                {
                    spec = new TypeSpec(datatype, columnSize, precision, scale);
                }

                break;
            }

            case java.sql.Types.FLOAT:
            {
                // With both size and precision omitted, the shared spec is returned unless its
                // precision exceeds maxPrecision. In that case its size is kept, its precision is
                // lowered to the cap, and the flow continues so the adjusted pair is cached or
                // built below.
                if ((columnSize == -1) && (precision == -1))
                {
                    spec = defaults.floatType;

                    if (maxPrecision == -1)
                    {
                        return spec;
                    }

                    if (spec.precision > maxPrecision)
                    {
                        columnSize = spec.size;
                        precision = maxPrecision;
                    }
                    else
                    {
                        return spec;
                    }
                }

                // Arriving from the block above, precision is already set, so this check passes. A
                // caller who gives only a size must still give precision.
                checkPrecision(precision, datatype);

                if (columnSize == -1)
                {
                    columnSize = getDefaultColumnSize(datatype);
                }

                // Covers caller-supplied precision: with maxPrecision 38, a requested 53 becomes
                // 38 before the cache comparison.
                if (maxPrecision != -1)
                {
                    if (precision > maxPrecision)
                    {
                        precision = maxPrecision;
                    }
                }

                // Sizes may differ per connection, so the cache is per instance.
                if (this.floatType == null)
                {
                    this.floatType = new TypeSpec(datatype, columnSize, precision, 0);
                }

                if ((this.floatType.size == columnSize) && (this.floatType.precision == precision))
                {
                    spec = this.floatType;
                }
                else
                {
                    spec = new TypeSpec(datatype, columnSize, precision, 0);
                }

                break;
            }

            case java.sql.Types.DOUBLE:
            {
                // Same handling as FLOAT, against the shared double spec and the doubleType cache;
                // an omitted size becomes 8.
                if ((columnSize == -1) && (precision == -1))
                {
                    spec = defaults.doubleType;

                    if (maxPrecision == -1)
                    {
                        return spec;
                    }

                    if (spec.precision > maxPrecision)
                    {
                        columnSize = spec.size;
                        precision = maxPrecision;
                    }
                    else
                    {
                        return spec;
                    }
                }

                checkPrecision(precision, datatype);

                if (columnSize == -1)
                {
                    columnSize = getDefaultColumnSize(datatype);
                }

                if (maxPrecision != -1)
                {
                    if (precision > maxPrecision)
                    {
                        precision = maxPrecision;
                    }
                }

                // Sizes may differ per connection, so the cache is per instance.
                if (this.doubleType == null)
                {
                    this.doubleType = new TypeSpec(datatype, columnSize, precision, 0);
                }

                if ((this.doubleType.size == columnSize) && (this.doubleType.precision == precision))
                {
                    spec = this.doubleType;
                }
                else
                {
                    spec = new TypeSpec(datatype, columnSize, precision, 0);
                }

                break;
            }
            case java.sql.Types.VARCHAR:
                // An omitted size has four outcomes. Non-key columns get the configured default
                // or, if none, the shared varchar spec. Key columns get the smaller of the
                // configured default and maxKeyColumnSize, or maxKeyColumnSize when no default is
                // configured. None of these paths reads or fills the instance varchar caches.
                if (columnSize == -1)
                {
                    // Use the configured default column size when present.
                    if (defaultColumnSize != -1)
                    {
                        // defaultColumnSize was already capped by maximumColumnSize in the
                        // constructor, so only the key limit remains to apply here. Example: a
                        // default of 4000 with a key limit of 255 gives 255.
                        if (isKeyColumn)   // key column
                        {
                            if (defaultColumnSize > this.maxKeyColumnSize)
                            {
                                // Reuse the shared key varchar spec when the sizes match.
                                if (defaults.keyVarchar.size == this.maxKeyColumnSize)
                                {
                                    // Reusing the shared key spec requires its size to equal this
                                    // instance's key limit exactly; otherwise a new spec of
                                    // maxKeyColumnSize is built.
                                    spec = defaults.keyVarchar;
                                }
                                else
                                {
                                    spec = new TypeSpec(datatype, this.maxKeyColumnSize, 0, 0);
                                }
                            }
                            else
                            {
                                spec = new TypeSpec(datatype, defaultColumnSize, 0, 0);
                            }
                        }
                        else
                        {
                            // A new spec is built on every such call, because this path compares
                            // against no cache.
                            spec = new TypeSpec(datatype, defaultColumnSize, 0, 0);
                        }

                    }//end if(defaultColumnSize != -1)
                    else
                    {
                        if (isKeyColumn)
                        {
                            // Reuse the shared key varchar spec when the sizes match.
                            if (defaults.keyVarchar.size == this.maxKeyColumnSize)
                            {
                                spec = defaults.keyVarchar;
                            }
                            else
                            {
                                spec = new TypeSpec(datatype, this.maxKeyColumnSize, 0, 0);
                            }
                        }
                        else
                        {
                            spec = defaults.varchar;
                        }
                    }
                }// end if(columnsize == -1)
                else
                {
                    checkColumnSize(columnSize, datatype);

                    // -1 means not set; a maximum of 0 is valid.
                    if (maximumColumnSize != -1)
                    {
                        // Example: maximumColumnSize 4000 and a request for 8000 give 4000; for a
                        // key column with maxKeyColumnSize 255, the size then drops to 255. The
                        // general cap runs before the key cap, so the result satisfies both
                        // limits.
                        if (maximumColumnSize < columnSize)
                        {
                            columnSize = maximumColumnSize;
                        }
                    }

                    if (isKeyColumn)
                    {
                        if (columnSize > this.maxKeyColumnSize)
                        {
                            columnSize = this.maxKeyColumnSize;
                        }
                        // The key cache is filled by the first explicitly sized key-column request
                        // and afterwards compared by size only.
                        if (keyVarchar == null)
                        {
                            keyVarchar = new TypeSpec(datatype, columnSize, 0, 0);
                        }

                        if (keyVarchar.size == columnSize)
                        {
                            spec = keyVarchar;
                        }
                        else
                        {
                            spec = new TypeSpec(datatype, columnSize, 0, 0);
                        }
                    }//end if
                    else
                    {
                        // Sizes may differ per connection, so the cache is per instance.
                        if (this.varchar == null)
                        {
                            this.varchar = new TypeSpec(datatype, columnSize, 0, 0);
                        }

                        // The non-key cache is compared by size only. For an instance built
                        // without properties it starts as the 2000-size built-in spec, so an
                        // explicit 2000 reuses that object.
                        if (this.varchar.size == columnSize)
                        {
                            spec = this.varchar;
                        }
                        else
                        {
                            spec = new TypeSpec(datatype, columnSize, 0, 0);
                        }
                    }

                }//end else
                break;


            case java.sql.Types.BOOLEAN:
                {
                    // Unlike the integer types, BOOLEAN requires the size rather than the
                    // precision. (1, -1) fills precision from the subclass default, while (-1, 1)
                    // throws from checkColumnSize.
                    if ((columnSize == -1) && (precision == -1))
                    {
                        return defaults.booleanType;
                    }

                    checkColumnSize(columnSize, datatype);

                    if (precision == -1)
                    {
                        precision = getDefaultPrecision(datatype);
                    }

                    // Sizes may differ per connection, so the cache is per instance.
                    if (this.booleanType == null)
                    {
                        this.booleanType = new TypeSpec(datatype, columnSize, precision, 0);
                    }

                    if ((this.booleanType.size == columnSize) && (this.booleanType.precision == precision))
                    {
                        spec = this.booleanType;
                    }
                    else
                    {
                        spec = new TypeSpec(datatype, columnSize, precision, 0);
                    }
                    break;
                }


            case java.sql.Types.DATE:
                {
                    // DATE ignores precision, which is always stored as 0. A caller giving a scale
                    // must also give the size, and an omitted scale is filled from
                    // getDefaultScale(DATE).
                    if ((columnSize == -1)
                            && (scale == -1))
                    {
                        return defaults.date;
                    }

                    checkColumnSize(columnSize, datatype);

                    if (scale == -1)
                    {
                        scale = getDefaultScale(datatype);
                    }

                    // Sizes may differ per connection, so the cache is per instance.
                    if (this.date == null)
                    {
                        this.date = new TypeSpec(datatype, columnSize, 0, scale);
                    }

                    if ((this.date.size == columnSize) && (this.date.scale == scale))
                    {
                        spec = this.date;
                    }
                    else
                    {
                        spec = new TypeSpec(datatype, columnSize, 0, scale);
                    }

                    break;
                }

            case java.sql.Types.TIME:
                {
                    // TIME reverses DATE's rule: the scale is required, and an omitted size is
                    // filled with 5 from getDefaultColumnSize.
                    if ((columnSize == -1)
                            && (scale == -1))
                    {
                        return defaults.time;
                    }

                    checkScale(scale, datatype);

                    if (columnSize == -1)
                    {
                        columnSize = getDefaultColumnSize(datatype);
                    }

                    // Sizes may differ per connection, so the cache is per instance.
                    if (this.time == null)
                    {
                        this.time = new TypeSpec(datatype, columnSize, 0, scale);
                    }

                    if ((this.time.size == columnSize) &&
                            (this.time.scale == scale))
                    {
                        spec = this.time;
                    }
                    else
                    {
                        spec = new TypeSpec(datatype, columnSize, 0, scale);
                    }

                    break;
                }

            case java.sql.Types.TIMESTAMP:
                {
                    if ((columnSize == -1)
                            && (scale == -1))
                    {
                        spec = defaults.timestamp;
                        // With defaultTimestampScale configured, a request omitting both parts
                        // keeps the shared spec's size but takes the configured scale, for example
                        // 3, then continues to the cache logic. Without that setting, the shared
                        // spec is returned as is.
                        if (defaultTimestampScale > -1)
                        {
                            columnSize = spec.size;
                            scale = defaultTimestampScale;
                        }
                        else
                        {
                            return defaults.timestamp;
                        }
                    }

                    // When coming from the configured-scale path this check passes. A caller who
                    // gives only a size must still give a scale.
                    checkScale(scale, datatype);

                    if (columnSize == -1)
                    {
                        columnSize = getDefaultColumnSize(datatype);
                    }

                    // Sizes may differ per connection, so the cache is per instance.
                    if (this.timestamp == null)
                    {
                        this.timestamp = new TypeSpec(datatype, columnSize, 0, scale);
                    }

                    if ((this.timestamp.size == columnSize) && (this.timestamp.scale == scale))
                    {
                        spec = this.timestamp;
                    }
                    else
                    {
                        spec = new TypeSpec(datatype, columnSize, 0, scale);
                    }

                    break;
                }


            default:
            {
                // Fill in defaults for any unspecified values.
                if (columnSize == -1)
                {
                    columnSize = getDefaultColumnSize(datatype);
                }

                if (precision == -1)
                {
                    precision = getDefaultPrecision(datatype);
                }

                if (scale == -1)
                {
                    scale = getDefaultScale(datatype);
                }

                // Types without a case, NUMERIC among them, are neither validated nor cached. Each
                // call returns a new spec, and NUMERIC gets size 17 from getDefaultColumnSize.
                spec = new TypeSpec(datatype,
                                    columnSize,
                                    precision,
                                    scale);
                break;
            }
        }// end switch

        return spec;
    }// end of createTypeSpec

    /**
     * Like createTypeSpec, but fills in defaults instead of failing
     * on unspecified values.
     */
    public TypeSpec buildTypeSpec(int datatype, Object columnSize, Object precision, Object scale,
                                  boolean isKeyColumn) throws Exception
    {
        // Never calls a check method: any missing part is filled from getDefaultColumnSize or the
        // subclass defaults, so an omitted part causes no exception here. It reads and fills the
        // same cache fields as createTypeSpec, so a spec cached by either builder can be returned
        // by the other.
        int iSize = toInt(columnSize);
        int iPrecision = toInt(precision);
        int iScale = toInt(scale);

        // Every path in every case ends in a return, so no case falls through even though the
        // switch has no break statements.
        switch (datatype)
        {
            case java.sql.Types.INTEGER:
                // Example: INTEGER (4, -1) throws in createTypeSpec, but here it takes precision
                // from getDefaultPrecision(INTEGER) and is matched against the integer cache.
                if ((iSize == -1) && (iPrecision == -1))
                {
                    return defaults.integer;
                }

                if (iPrecision == -1)
                {
                    iPrecision = getDefaultPrecision(datatype);
                }
                if (iSize == -1)
                {
                    iSize = getDefaultColumnSize(datatype);
                }

                if (this.integer == null)
                {
                    this.integer = new TypeSpec(datatype, iSize, iPrecision, 0);
                }

                if ((this.integer.size == iSize) && (this.integer.precision == iPrecision))
                {
                    return this.integer;
                }
                else
                {
                    return new TypeSpec(datatype, iSize, iPrecision, 0);
                }

            case java.sql.Types.SMALLINT:
                // Same as INTEGER above, using the smallint cache; an omitted size becomes 2.
                if ((iSize == -1) && (iPrecision == -1))
                {
                    return defaults.smallint;
                }

                if (iPrecision == -1)
                {
                    iPrecision = getDefaultPrecision(datatype);
                }

                if (iSize == -1)
                {
                    iSize = getDefaultColumnSize(datatype);
                }

                if (this.smallint == null)
                {
                    this.smallint = new TypeSpec(datatype, iSize, iPrecision, 0);
                }

                if ((this.smallint.size == iSize) && (this.smallint.precision == iPrecision))
                {
                    return this.smallint;
                }
                else
                {
                    return new TypeSpec(datatype, iSize, iPrecision, 0);
                }
            case java.sql.Types.BIGINT:
                // Same as INTEGER above, using the bigint cache; an omitted size becomes 8.
                if ((iSize == -1) && (iPrecision == -1))
                {
                    return defaults.bigint;
                }

                if (iPrecision == -1)
                {
                    iPrecision = getDefaultPrecision(datatype);
                }

                if (iSize == -1)
                {
                    iSize = getDefaultColumnSize(datatype);
                }

                if (this.bigint == null)
                {
                    this.bigint = new TypeSpec(datatype, iSize, iPrecision, 0);
                }

                if ((this.bigint.size == iSize) && (this.bigint.precision == iPrecision))
                {
                    return this.bigint;
                }
                else
                {
                    return new TypeSpec(datatype, iSize, iPrecision, 0);
                }
            case java.sql.Types.TINYINT:
                // Same as INTEGER above, using the tinyint cache; an omitted size becomes 1.
                if ((iSize == -1) && (iPrecision == -1))
                {
                    return defaults.tinyint;
                }

                if (iPrecision == -1)
                {
                    iPrecision = getDefaultPrecision(datatype);
                }

                if (iSize == -1)
                {
                    iSize = getDefaultColumnSize(datatype);
                }

                if (this.tinyint == null)
                {
                    this.tinyint = new TypeSpec(datatype, iSize, iPrecision, 0);
                }

                if ((this.tinyint.size == iSize) && (this.tinyint.precision == iPrecision))
                {
                    return this.tinyint;
                }
                else
                {
                    return new TypeSpec(datatype, iSize, iPrecision, 0);
                }


            case java.sql.Types.BINARY:
                // An omitted BINARY size returns the shared default spec; precision and scale are
                // ignored and stored as 0.
                if (iSize == -1)
                {
                    return defaults.binary;
                }

                if (iSize == -1)
                {
                    iSize = getDefaultColumnSize(datatype);
                }

                if (this.binary == null)
                {
                    this.binary = new TypeSpec(datatype, iSize, 0, 0);
                }

                if (this.binary.size == iSize)
                {
                    return this.binary;
                }
                else
                {
                    return new TypeSpec(datatype, iSize, 0, 0);
                }
            case java.sql.Types.DECIMAL:
                // Same overrides and cap as createTypeSpec's DECIMAL branch. When any of them
                // changes a part, the parts still at -1 are filled below rather than checked.
                if ((iSize == -1) && (iPrecision == -1) &&
                        (iScale == -1))
                {
                    TypeSpec spec = defaults.decimal;

                    if (defaultDecimalPrecision > -1 &&
                            spec.precision != defaultDecimalPrecision)
                    {
                        iPrecision = defaultDecimalPrecision;
                    }

                    if (defaultDecimalScale > -1 &&
                            spec.scale != defaultDecimalScale)
                    {
                        iScale = defaultDecimalScale;
                    }

                    if (maxPrecision != -1 &&
                            spec.precision > maxPrecision)
                    {
                        iPrecision = maxPrecision;
                    }

                    if (iSize == -1 && iPrecision == -1 && iScale == -1)
                    {
                        return spec;
                    }
                }//end if

                // Any one part given alone is completed from the subclass defaults and size 17.
                // For example, precision 12 alone gives size 17, precision 12 and the default
                // scale, where createTypeSpec would throw for the missing scale.
                if (iPrecision == -1)
                {
                    iPrecision = getDefaultPrecision(datatype);
                }

                if (iScale == -1)
                {
                    iScale = getDefaultScale(datatype);
                }

                if (iSize == -1)
                {
                    iSize = getDefaultColumnSize(datatype);
                }

                // Check for Maximum numeric size that backend database supports.
                if (maxPrecision != -1)
                {
                    // A precision above the cap is lowered to it, as in createTypeSpec, before the
                    // cache comparison.
                    if (iPrecision > maxPrecision)
                    {
                        iPrecision = maxPrecision;
                    }
                }//end if

                // Sizes may differ per connection, so the cache is per instance.
                if (decimal == null)
                {
                    decimal = new TypeSpec(datatype, iSize, iPrecision, iScale);
                }

                // All three parts must match for the shared decimal cache to be reused.
                if ((decimal.size == iSize) &&
                        (decimal.precision == iPrecision) &&
                        (decimal.scale == iScale))
                {
                    return decimal;
                }
                else
                {
                    return new TypeSpec(datatype, iSize, iPrecision, iScale);
                }
            case java.sql.Types.FLOAT:

                {
                    // Same handling as createTypeSpec's FLOAT branch for the all-omitted case: the
                    // shared spec is returned unless its precision exceeds the cap.
                    if ((iSize == -1) && (iPrecision == -1))
                    {
                        TypeSpec spec = defaults.floatType;

                        if (maxPrecision == -1)
                        {
                            return spec;
                        }

                        if (spec.precision > maxPrecision)
                        {
                            iSize = spec.size;
                            iPrecision = maxPrecision;
                        }
                        else
                        {
                            return spec;
                        }
                    }//end if

                    // A caller giving only a size gets the subclass default precision, then the
                    // cap; createTypeSpec would throw in this case.
                    if (iPrecision == -1)
                    {
                        iPrecision = getDefaultPrecision(datatype);
                    }

                    if (iSize == -1)
                    {
                        iSize = getDefaultColumnSize(datatype);
                    }

                    if (maxPrecision != -1)
                    {
                        if (iPrecision > maxPrecision)
                        {
                            iPrecision = maxPrecision;
                        }
                    }//end if

                    // Sizes may differ per connection, so the cache is per instance.
                    if (this.floatType == null)
                    {
                        this.floatType = new TypeSpec(datatype, iSize, iPrecision, 0);
                    }

                    if ((this.floatType.size == iSize) && (this.floatType.precision == iPrecision))
                    {
                        return this.floatType;
                    }
                    else
                    {
                        return new TypeSpec(datatype, iSize, iPrecision, 0);
                    }

                }
            case java.sql.Types.DOUBLE:

                {
                    // Mirrors the FLOAT branch above, using the shared double spec and the
                    // doubleType cache.
                    if ((iSize == -1) && (iPrecision == -1))
                    {
                        TypeSpec spec = defaults.doubleType;

                        if (maxPrecision == -1)
                        {
                            return spec;
                        }

                        if (spec.precision > maxPrecision)
                        {
                            iSize = spec.size;
                            iPrecision = maxPrecision;
                        }
                        else
                        {
                            return spec;
                        }
                    }//end if

                    if (iPrecision == -1)
                    {
                        iPrecision = getDefaultPrecision(datatype);
                    }

                    if (iSize == -1)
                    {
                        iSize = getDefaultColumnSize(datatype);
                    }

                    if (maxPrecision != -1)
                    {
                        if (iPrecision > maxPrecision)
                        {
                            iPrecision = maxPrecision;
                        }
                    }//end if

                    // Sizes may differ per connection, so the cache is per instance.
                    if (this.doubleType == null)
                    {
                        this.doubleType = new TypeSpec(datatype, iSize, iPrecision, 0);
                    }

                    if ((this.doubleType.size == iSize) && (this.doubleType.precision == iPrecision))
                    {
                        return this.doubleType;
                    }
                    else
                    {
                        return new TypeSpec(datatype, iSize, iPrecision, 0);
                    }

                }
            case java.sql.Types.VARCHAR:
                // An omitted size produces the same four outcomes as in createTypeSpec, returned
                // directly and without touching the instance varchar caches.
                if (iSize == -1)
                {
                    // Use the configured default column size when present.
                    if (defaultColumnSize != -1)
                    {
                        if (isKeyColumn)
                        {
                            if (defaultColumnSize > this.maxKeyColumnSize)
                            {
                                // Reuse the shared key varchar spec when the sizes match.
                                if (defaults.keyVarchar.size == this.maxKeyColumnSize)
                                {
                                    return defaults.keyVarchar;
                                }
                                else
                                {
                                    return new TypeSpec(datatype, this.maxKeyColumnSize, 0, 0);
                                }
                            }
                            else
                            {
                                return new TypeSpec(datatype, defaultColumnSize, 0, 0);
                            }
                        }
                        else
                        {
                            return new TypeSpec(datatype, defaultColumnSize, 0, 0);
                        }

                    }//end if(defaultColumnSize != -1)
                    else
                    {
                        if (isKeyColumn)
                        {
                            // Reuse the shared key varchar spec when the sizes match.
                            if (defaults.keyVarchar.size == this.maxKeyColumnSize)
                            {
                                return defaults.keyVarchar;
                            }
                            else
                            {
                                return new TypeSpec(datatype, this.maxKeyColumnSize, 0, 0);
                            }
                        }
                        else
                        {
                            return defaults.varchar;
                        }
                    }
                }
                else
                {
                    if (iSize == -1)
                    {
                        iSize = getDefaultColumnSize(datatype);
                    }

                    // -1 means not set; a maximum of 0 is valid.
                    if (maximumColumnSize != -1)
                    {
                        // Example: maximumColumnSize 1000 and a request for 1500 give 1000; the
                        // key limit is applied afterwards for key columns.
                        if (maximumColumnSize < iSize)
                        {
                            iSize = maximumColumnSize;
                        }
                    }

                    // A key column is lowered to maxKeyColumnSize, for example 300 to 255, and
                    // then matched against the key cache by size.
                    if (isKeyColumn)
                    {
                        if (iSize > this.maxKeyColumnSize)
                        {
                            iSize = this.maxKeyColumnSize;
                        }
                        if (keyVarchar == null)
                        {
                            keyVarchar = new TypeSpec(datatype, iSize, 0, 0);
                        }

                        if (keyVarchar.size == iSize)
                        {
                            return keyVarchar;
                        }
                        else
                        {
                            return new TypeSpec(datatype, iSize, 0, 0);
                        }
                    }//end isKeyColumn
                    else
                    {
                        // Example: the first non-key request for size 100 fills the cache when it
                        // is empty, and a later 100 returns that same object.
                        if (varchar == null)
                        {
                            varchar = new TypeSpec(datatype, iSize, 0, 0);
                        }

                        if (varchar.size == iSize)
                        {
                            return varchar;
                        }
                        else
                        {
                            return new TypeSpec(datatype, iSize, 0, 0);
                        }
                    }
                }//end else
            case java.sql.Types.BOOLEAN:
                // A precision given without a size is accepted here, taking size 1 from
                // getDefaultColumnSize, where createTypeSpec would throw.
                if ((iSize == -1) && (iPrecision == -1))
                {
                    return defaults.booleanType;
                }

                if (iSize == -1)
                {
                    iSize = getDefaultColumnSize(datatype);
                }

                if (iPrecision == -1)
                {
                    iPrecision = getDefaultPrecision(datatype);
                }

                if (booleanType == null)
                {
                    booleanType = new TypeSpec(datatype, iSize, iPrecision, 0);
                }

                if ((booleanType.size == iSize) && (booleanType.precision == iPrecision))
                {
                    return booleanType;
                }
                else
                {
                    return new TypeSpec(datatype, iSize, iPrecision, 0);
                }
            case java.sql.Types.DATE:
                // An omitted DATE size becomes 3 and an omitted scale the subclass default;
                // precision is always 0.
                if ((iSize == -1) && (iScale == -1))
                {
                    return defaults.date;
                }

                if (iSize == -1)
                {
                    iSize = getDefaultColumnSize(datatype);
                }

                if (iScale == -1)
                {
                    iScale = getDefaultScale(datatype);
                }

                if (date == null)
                {
                    date = new TypeSpec(datatype, iSize, 0, iScale);
                }

                if ((date.size == iSize) && (date.scale == iScale))
                {
                    return date;
                }
                else
                {
                    return new TypeSpec(datatype, iSize, 0, iScale);
                }
            case java.sql.Types.TIME:
                // Here an omitted TIME scale is filled from the subclass default instead of
                // throwing, and an omitted size becomes 5.
                if ((iSize == -1) && (iScale == -1))
                {
                    return defaults.time;
                }

                if (iScale == -1)
                {
                    iScale = getDefaultScale(datatype);
                }

                if (iSize == -1)
                {
                    iSize = getDefaultColumnSize(datatype);
                }

                if (time == null)
                {
                    time = new TypeSpec(datatype, iSize, 0, iScale);
                }

                if ((time.size == iSize) && (time.scale == iScale))
                {
                    return time;
                }
                else
                {
                    return new TypeSpec(datatype, iSize, 0, iScale);
                }
            case java.sql.Types.TIMESTAMP:
                if ((iSize == -1) && (iScale == -1))
                {
                    TypeSpec spec = defaults.timestamp;
                    // Same configured-scale path as createTypeSpec: the shared size is kept and
                    // defaultTimestampScale is used, after which the spec is matched against the
                    // timestamp cache.
                    if (defaultTimestampScale > -1)
                    {
                        iSize = spec.size;
                        iScale = defaultTimestampScale;
                    }
                    else
                    {
                        return defaults.timestamp;
                    }
                }

                if (iScale == -1)
                {
                    iScale = getDefaultScale(datatype);
                }

                if (iSize == -1)
                {
                    iSize = getDefaultColumnSize(datatype);
                }

                if (timestamp == null)
                {
                    timestamp = new TypeSpec(datatype, iSize, 0, iScale);
                }

                if ((timestamp.size == iSize) && (timestamp.scale == iScale))
                {
                    return timestamp;
                }
                else
                {
                    return new TypeSpec(datatype, iSize, 0, iScale);
                }
            // Unlisted types are filled from the defaults and always get a new, uncached spec.
            default:
            {
                // Fill in defaults for any unspecified values.
                if (iSize == -1)
                {
                    iSize = getDefaultColumnSize(datatype);
                }

                if (iPrecision == -1)
                {
                    iPrecision = getDefaultPrecision(datatype);
                }

                if (iScale == -1)
                {
                    iScale = getDefaultScale(datatype);
                }

                return new TypeSpec(datatype, iSize, iPrecision, iScale);
            }

        }//end switch
    }//end method buildTypeSpec


    /**
     * Resolves a size for the given SQL type. Must be implemented by subclass.
     */
    public abstract int resolveSize(int sqlType, int size, boolean check);

    //
    //  Returns maximum allowed precision limit specific to data type.
    public int getPrecisionLimit(int datatype)
    {

        // DECIMAL reports the configured cap. That is -1 when the cap is off and 0 for an instance
        // built without properties, since that branch never sets it. Every other type reports its
        // subclass default precision as its limit.
        switch (datatype)
        {

            case Types.DECIMAL:
                return maxPrecision;

            default:
                return getDefaultPrecision(datatype);
        }

    }

    //
    //  Returns the default column size of the given data type.
    public int getColumnSize(int datatype)
    {

        // Sizes come from the shared defaults specs, not from this instance's caches or its
        // configured defaultColumnSize, so every instance answers alike. Types without a case,
        // NUMERIC among them, report 2000.
        switch (datatype)
        {
            case java.sql.Types.INTEGER:
                return defaults.integer.size;

            case java.sql.Types.SMALLINT:
                return defaults.smallint.size;

            case java.sql.Types.BIGINT:
                return defaults.bigint.size;

            case java.sql.Types.TINYINT:
                return defaults.tinyint.size;

            case java.sql.Types.FLOAT:
                return defaults.floatType.size;

            case java.sql.Types.DOUBLE:
                return defaults.doubleType.size;

            case java.sql.Types.DECIMAL:
                return defaults.decimal.size;

            case java.sql.Types.BINARY:
                return defaults.binary.size;

            case java.sql.Types.TIME:
                return defaults.time.size;

            case java.sql.Types.DATE:
                return defaults.date.size;

            case java.sql.Types.TIMESTAMP:
                return defaults.timestamp.size;

            case java.sql.Types.BOOLEAN:
                return defaults.booleanType.size;

            case java.sql.Types.VARCHAR:
                return defaults.varchar.size;

            default:
            return 2000;
        }
    }

    //  Returns the default precision of the given data type.
    public int getPrecision(int datatype)
    {

        // Reads precision from the shared defaults specs, so per-connection settings such as
        // defaultDecimalPrecision do not affect the result; types without a case report 0.
        switch (datatype)
        {

            case java.sql.Types.INTEGER:
                return defaults.integer.precision;

            case java.sql.Types.SMALLINT:
                return defaults.smallint.precision;

            case java.sql.Types.BIGINT:
                return defaults.bigint.precision;

            case java.sql.Types.TINYINT:
                return defaults.tinyint.precision;

            case java.sql.Types.FLOAT:
                return defaults.floatType.precision;

            case java.sql.Types.DOUBLE:
                return defaults.doubleType.precision;

            case java.sql.Types.DECIMAL:
                return defaults.decimal.precision;

            case java.sql.Types.BINARY:
                return defaults.binary.precision;

            case java.sql.Types.TIME:
                return defaults.time.precision;

            case java.sql.Types.DATE:
                return defaults.date.precision;

            case java.sql.Types.TIMESTAMP:
                return defaults.timestamp.precision;

            case java.sql.Types.VARCHAR:
                return defaults.varchar.precision;

            case java.sql.Types.BOOLEAN:
                return defaults.booleanType.precision;

            default:
            {
                return 0;
            }
        }
    }

    //
    //  Returns the default scale of the given data type.
    public int getScale(int datatype)
    {
        // Like getPrecision, reads from the shared defaults specs and ignores configured scales
        // such as defaultTimestampScale; types without a case report 0.
        switch (datatype)
        {

            case java.sql.Types.INTEGER:
            {
                return defaults.integer.scale;
            }

            case java.sql.Types.SMALLINT:
            {
                return defaults.smallint.scale;
            }

            case java.sql.Types.BIGINT:
            {
                return defaults.bigint.scale;
            }

            case java.sql.Types.TINYINT:
            {
                return defaults.tinyint.scale;
            }

            case java.sql.Types.FLOAT:
            {
                return defaults.floatType.scale;
            }

            case java.sql.Types.DOUBLE:
            {
                return defaults.doubleType.scale;
            }

            case java.sql.Types.DECIMAL:
            {
                return defaults.decimal.scale;
            }

            case java.sql.Types.BINARY:
            {
                return defaults.binary.scale;
            }

            case java.sql.Types.TIME:
            {
                return defaults.time.scale;
            }

            case java.sql.Types.DATE:
            {
                return defaults.date.scale;
            }

            case java.sql.Types.TIMESTAMP:
            {
                return defaults.timestamp.scale;
            }

            case java.sql.Types.VARCHAR:
            {
                return defaults.varchar.scale;
            }

            case java.sql.Types.BOOLEAN:
            {
                return defaults.booleanType.scale;
            }

            default:
            {
                return 0;
            }
        }
    }

    //
    // Default column size for the specified data type.
    protected int getDefaultColumnSize(int datatype)
    {
        // Fixed sizes that both builders use to fill an omitted size. Unlike getColumnSize, this
        // gives NUMERIC the DECIMAL size 17. It ignores the configured defaultColumnSize, so
        // VARCHAR is always 2000 here, and BINARY falls to the 2000 default.
        switch (datatype)
        {

            case java.sql.Types.TINYINT:
                return 1;

            case java.sql.Types.BIGINT:
                return 8;

            case java.sql.Types.NUMERIC:
            case java.sql.Types.DECIMAL:
                return 17;

            case java.sql.Types.INTEGER:
                return 4;

            case java.sql.Types.SMALLINT:
                return 2;

            case java.sql.Types.FLOAT:
                return 4;

            case java.sql.Types.DOUBLE:
                return 8;

            case java.sql.Types.VARCHAR:
                return 2000;

            case java.sql.Types.BOOLEAN:
                return 1;

            case java.sql.Types.DATE:
                return 3;

            case java.sql.Types.TIME:
                return 5;

            case java.sql.Types.TIMESTAMP:
                return 8;

            default:
            return 2000;
        }
    }


    //  Default precision for numeric types in scale and precision data types (used only in subclasses).
    //  @param datatype syntax definition index number for the specified data type.
    //  @return default precision for the specified data type.
    protected abstract int getDefaultPrecision(int datatype);

    //  Default scale for numeric types in scale and precision data types (used only in subclasses).
    //  @param datatype syntax definition index number for the specified data type.
    //  @return default scale for the specified data type.
    protected abstract int getDefaultScale(int datatype);


    /**
     * Maps a caller-supplied size, precision or scale to int, with -1 for null. Integer, Short and
     * Byte are unboxed. A String goes through PlatformUtils.parseInt with -1 as the fallback, and
     * an exception from it is wrapped together with its cause. Any other type, such as Long or
     * BigDecimal, throws. Example: "12" gives 12, Short 5 gives 5, and 5L throws.
     */
    private static int toInt(Object value) throws Exception
    {
        if (value == null)
        {
            return -1;
        }

        if (value instanceof Integer)
        {
            return ((Integer)value).intValue();
        }

        if (value instanceof String)
        {
            int i = -1;

            try
            {
                i = PlatformUtils.parseInt((String)value, -1);
            }
            catch (Exception e)
            {
                // The original parse exception is passed as the cause, so it stays available on
                // the thrown error.
                throw ErrorFactory.create("DataTypeDescriptor",
                                          "The input columnSize, precison or scale can't be convert to Integer value.",
                                          e,
                                          new Object[]{});
            }

            return i;
        }

        if (value instanceof Short)
        {
            return ((Short)value).shortValue();
        }

        if (value instanceof Byte)
        {
            return ((Byte)value).byteValue();
        }

        throw ErrorFactory.create("DataTypeDescriptor", "The input columnSize, precison or scale can't be convert to Integer value.",
                                  new Object[]{});
    }// toInt

    //
    // Throws when no column size (-1) is given for a column of certain data type.
    //
    private static void checkColumnSize(int columnSize, int datatype) throws ServiceException
    {

        // -1 is the only rejected value; 0 and other negative sizes pass unchanged.
        if (columnSize == -1)
        {
            throw ErrorFactory.create("",
                                      "The provider doesn't specify the columnsize value for type '{0}'",
                                      new Object[]{ColumnSizes.getTypeName(datatype)});
        }
    }

    //
    // Throws when no precision (-1) is given for a column of certain data type.
    private static void checkPrecision(int precision, int datatype) throws ServiceException
    {

        // As with size, only -1 counts as a missing precision.
        if (precision == -1)
        {
            throw ErrorFactory.create("",
                                      "The provider doesn't specify the precision value for type '{0}'",
                                      new Object[]{ColumnSizes.getTypeName(datatype)});
        }
    }

    //
    // Throws when no scale (-1) is given for a column of certain data type.
    private static void checkScale(int scale, int datatype) throws ServiceException
    {

        // Only -1 counts as a missing scale; 0 is accepted.
        if (scale == -1)
        {
            throw ErrorFactory.create("",
                                      "The provider doesn't specify the scale value for type '{0}'",
                                      new Object[]{ColumnSizes.getTypeName(datatype)});
        }
    }

    //
    // Throws when no precision or no scale (-1) is given for a column of certain data type.
    private static void checkPrecisionAndScale(int precision, int scale,
                                               int datatype) throws ServiceException
    {

        // Precision is tested first, so when both parts are missing the error names only the
        // precision.
        if (precision == -1)
        {
            throw ErrorFactory.create("",
                                      "The provider doesn't specify the precision value for type '{0}'",
                                      new Object[]{ColumnSizes.getTypeName(datatype)});
        }

        if (scale == -1)
        {
            throw ErrorFactory.create("",
                                      "The provider doesn't specify the scale value for type '{0}'",
                                      new Object[]{ColumnSizes.getTypeName(datatype)});
        }
    }

    //
    // Reads an integer property; -1 when it is missing or can't be parsed.
    private int getIntProperty(ConnectionProperties3 properties, String name)
    {
        // -1 is passed as the parse fallback and also returned if parsing throws, matching the
        // "not set" value the builders test for.
        String proper = properties.getString(name);

        try
        {
            return PlatformUtils.parseInt(proper, -1);
        }
        catch (Exception ex)
        {
            return -1;
        }
    }

    private int getIntProperty(ConnectionProperties3 properties, String name, int defVal)
    {
        // defVal is passed as the parse fallback, as with 38 for maxprecision, but if parsing
        // throws the method still returns -1.
        String proper = properties.getString(name);

        try
        {
            return PlatformUtils.parseInt(proper, defVal);
        }
        catch (Exception ex)
        {
            return -1;
        }
    }
}
