package RenvaVio;

/**
 * The base of the formatters (date, math, HTML and logic formatters alike).
 */
public abstract class FormatterBase implements AttributeFormatter {
}
