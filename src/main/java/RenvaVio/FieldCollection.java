package RenvaVio;

import java.util.Vector;

/**
 * Retains a vector of objects and supports access via field name or alias.
 */
public class FieldCollection 
{
	private Vector<FieldInfo> fields = new Vector<FieldInfo>();
	
	/**
	 * Returns this so calls can be chained. Duplicate names are not rejected.
	 */
	public FieldCollection add(FieldInfo field)
	{
		fields.add(field);
		return this;
	}

	/**
	 * @return the fields
	 */
	public Vector<FieldInfo> getFields()
	{
		return fields;
	}
	
	public boolean containsName(String name)
	{
		name = NameUtils.normalize(name);
		
		for (FieldInfo field : fields)
		{
			if (name.equals(field.getName()) || name.equals(field.getAlias()))
				return true;
		}
		
		return false;
	}
	
	/**
	 * The name is normalized first and compared with both name and alias. The first match in
	 * insertion order wins, and null means none.
	 */
	public FieldInfo findByName(String name)
	{
		name = NameUtils.normalize(name);
		
		for (FieldInfo field : fields)
		{
			if (name.equals(field.getName()) || name.equals(field.getAlias()))
				return field;
		}
		
		return null;
	}
}
