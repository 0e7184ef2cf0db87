/*
 * Parse-tree node that only carries a name. execute does nothing, and clone copies the base state
 * and then the name.
 */
package RenvaVio;

public class NamedNode extends RequestNode {
	private String name;

	public NamedNode(String name, ParseContext parent) {
		super(parent);
		this.name = name;
	}

	public NamedNode(SqlTokenizer schemaInput, ParseContext parent) throws Exception {
		super(parent);
		// The first token is skipped, and the text of the next token becomes the name before
		// SqlParser.bind reads the rest.
		schemaInput.next();
		name = schemaInput.next().text;
		// schema info
		SqlParser.bind(this, schemaInput);
	}

	@Override
	public void execute(SqlCommand id) throws Exception {
	}

	private NamedNode(ParseContext parent) {
		super(parent);
	}

	@Override
	public Object clone() {
		NamedNode nn = new NamedNode(null);
		nn.copyFrom(this);
		return nn;
	}

	@Override
	protected void copyFrom(RequestNode input) {
		super.copyFrom(input);
		name = ((NamedNode) input).name;
	}

	public String getName() {
		return name;
	}
}
