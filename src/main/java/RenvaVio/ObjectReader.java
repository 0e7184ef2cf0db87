/*
 * Reads a schema script, from a file or from text, into an ElementNode tree and gives each node
 * its statement. load parses with jsoup's lenient XML parser, copies the first element into
 * ElementNodes with their line numbers, attributes and body text, then binds statements from the
 * root down. An unknown keyword fails the load. execute runs the root's statement against a
 * session, so it needs a successful parse or load first.
 */
package RenvaVio;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Attribute;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.Node;
import org.jsoup.nodes.TextNode;
import org.jsoup.parser.Parser;

/**
 * Reads a schema script (.rsd table or .rsb procedure) into a tree of elements and binds a
 * statement to each. The bundled scripts are not well-formed XML (unquoted values, a raw "<" in
 * values, stray text), so jsoup's lenient XML parser reads them.
 */
public class ObjectReader {
  public ElementNode root;
  public boolean useFile = true;
  private final String filePath;
  private String name;

  public ObjectReader(String filePath) {
    this.filePath = filePath;
    // Until load runs, errors name the script by its path.
    this.name = filePath;
  }

  /** Reads the script file given to the constructor. */
  public void parse() throws ActionException {
    try {
      // The script is named by its file name alone; the bytes are read as UTF-8.
      load(null, Paths.get(filePath).getFileName().toString(),
          new String(Files.readAllBytes(Paths.get(filePath)), StandardCharsets.UTF_8), null, null);
    }
    catch (IOException e) {
      throw new ActionException(filePath, "Could not read the script " + filePath + ": " + ExceptionText.getMessage(e), e);
    }
  }

  /** Parses script text; the directory and the two last arguments are not needed to read it. */
  public void load(String directory, String name, String content, Object options, Object owner) throws ActionException {
    this.name = name;
    // Position tracking gives each node the line number that errors report.
    Parser parser = Parser.xmlParser().setTrackPosition(true);
    // Only the first element is used; anything after it is ignored.
    Element first = Jsoup.parse(content, "", parser).firstElementChild();
    if (first == null) {
      throw new ActionException(name, "The script " + name + " holds no element.");
    }
    root = toNode(first);
    bind(root);
  }

  /** Runs the script against a session; a break outside a call's loop ends it. */
  public void execute(StatementVisitor session) throws ActionException {
    try {
      root.definition.accept(session);
    }
    catch (BreakSignal e) {
      // rsb:break outside a loop ends the script.
    }
    catch (ServiceException e) {
      // Other service failures reach the caller as ActionExceptions.
      throw StatementVisitor.asAction(e);
    }
  }

  private static ElementNode toNode(Element e) {
    ElementNode node = new ElementNode(e.tagName());
    node.location = e.sourceRange().start().lineNumber();
    for (Attribute a : e.attributes()) {
      node.attributes.add(new AttributeNode(a.getKey(), a.getValue()));
    }
    // The body joins the text of direct text children in order; text inside child elements stays
    // with those children.
    StringBuilder body = new StringBuilder();
    for (Node child : e.childNodes()) {
      if (child instanceof TextNode) {
        body.append(((TextNode)child).getWholeText());
      }
      else if (child instanceof Element) {
        node.addChild(toNode((Element)child));
      }
    }
    node.body = body.toString();
    return node;
  }

  /** Binds the statement of a node and, below statements that run their children, of each child. */
  private void bind(ElementNode node) throws ActionException {
    node.definition = createStatement(node);
    if (node.definition == null) {
      throw new ActionException(name, "Unknown keyword " + node.name + " at line " + node.location + " of " + name + ".");
    }
    // The children of an info element are not bound, so its input, output and ns children need no
    // statement.
    if (!"info".equals(node.getKeyword())) {
      for (int i = 0; i < node.getChildCount(); i++) {
        bind(node.getChild(i));
      }
    }
  }

  /** The statement for an element, by its keyword; null for an element that is no statement. */
  static ScriptStatement createStatement(ElementNode node) throws ActionException {
    String keyword = node.getKeyword();
    // A null keyword gives null, which bind reports as an unknown keyword.
    if (keyword == null) {
      return null;
    }
    switch (keyword) {
      case "break":
        return new BreakStatement(node);
      case "print":
        return new RssPrintFormatter(node);
      case "script":
      case "info":
      case "exists":
      case "notexists":
      case "check":
      case "equals":
      case "throw":
        // These keywords share one statement class.
        return new ScopeEntry(node);
      case "set":
        return new ValueNode(node);
      case "call":
      case "push":
        return new CallStatement(node);
      default:
        return null;
    }
  }
}
