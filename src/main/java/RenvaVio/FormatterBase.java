package RenvaVio;

/**
 * The base of the first-commit formatters (date, math, HTML and logic formatters alike).
 */
public abstract class FormatterBase implements AttributeFormatter {
}
