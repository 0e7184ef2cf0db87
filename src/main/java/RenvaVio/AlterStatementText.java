/*
 * Renders an alter statement back to SQL text, choosing ALTER USER or ALTER DATABASE from the
 * target type and adding IF EXISTS when set. A user alter ends with a masked IDENTIFIED BY clause,
 * while a database alter appends each property as name = 'value', joined by commas.
 */
package RenvaVio;

import java.util.List;

/**
 * Converts an Alter database/user statement to text
 */
final class AlterStatementText extends SqlTextWriter
{
    @Override
    public String toSql()
    {
        // A null or non-alter statement yields an empty string rather than an error.
        if (!(statement instanceof AlterStatement))
        {
            return "";
        }

        final AlterStatement alter = (AlterStatement)statement;
        final StringBuilder sql = new StringBuilder();
        sql.append("ALTER ");
        if (alter.getTargetType() == AlterTarget.USER)
        {
            sql.append("USER ");
        }
        else
        {
            sql.append("DATABASE ");
        }

        // IF EXISTS
        if (alter.isIfExists())
        {
            sql.append("IF EXISTS ");
        }

        sql.append(alter.getName());

        // The user branch returns here, so properties on a user alter never appear in the text.
        if (alter.getTargetType() == AlterTarget.USER)
        {
            sql.append(" IDENTIFIED BY '*****'");
            return sql.toString();
        }

        final List list = alter.getPropertyNames();
        StringBuilder properties = new StringBuilder();
        for (String name : (List<String>) list)
        {
            if (properties.length() > 0)
            {
                properties.append(", ");
            }

            final NameValue pair = alter.getProperty(name);
            properties.append(pair.name).append(" = '");
            // A DBURL property, matched ignoring case, is written through maskUrl with the
            // writer's options; every other value is written as is between single quotes.
            if (PlatformUtils.equalsIgnoreCase("DBURL", pair.name))
            {
                properties.append(PlatformUtils.maskUrl(pair.value, options));
            }
            else
            {
                properties.append(pair.value);
            }
            properties.append("'");
        }
        sql.append(" ").append(properties.toString());


        return sql.toString();
    }
}
