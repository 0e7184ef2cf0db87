/*
 * Classifies each token the SQL tokenizer produces; END marks that the text is used up.
 */
package RenvaVio;

/**
 * The kinds of SQL tokens: a word (keyword or bare name), a quoted identifier ([x], "x" or `x`),
 * a string literal, a number, a parameter (? or @name), a symbol, and the end of the text.
 */
enum TokenType {
    WORD,
    IDENTIFIER,
    STRING,
    NUMBER,
    PARAMETER,
    SYMBOL,
    END
}
