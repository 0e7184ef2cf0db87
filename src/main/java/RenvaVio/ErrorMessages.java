/*
 * Maps English message templates to Japanese text and acts as the MessageResolver that format and
 * createException hand to MessageUtils.
 */
package RenvaVio;

import java.util.Hashtable;

public class ErrorMessages
	implements MessageResolver
{
	/**
	 * Shared resolver passed by both static helpers below.
	 */
	public static ErrorMessages INSTANCE = new ErrorMessages();
	
	private Hashtable<String, String> messages = null;

	/**
	 * Keys are the exact English templates with their {n} placeholders; a translation may move
	 * placeholders, as the required-attribute message puts {1} first. Two keys differ only by an
	 * apostrophe after {1}, so both spellings find a translation.
	 */
	protected ErrorMessages()
	{
		// Change the messages as necessary.
		messages = new Hashtable<String, String>();
		messages.put("The inputs could not be processed. An invalid attribute name '{0}' was used.",
				"入力値は処理できませんでした。無効な属性名'{0}'が使用されました。");
		messages.put("The operation {0} expects one of the following as a value for the attribute {1}'. The eligible values are: {2}.",
				"操作{0}は、属性{1}のために以下のいずれかを必要とします。有効値:{2}");
		messages.put("The operation {0} expects a single value for the attribute {1}. More than one value was provided.",
				"操作{0}は、属性{1}のために1つのみの値を必要とします。1つ以上の値が指定されました。");
		messages.put("The attribute {0} is required by {1}.",
				"{1}は、属性{0}を必要とします。");
		messages.put("The operation {0} expects one of the following as a value for the attribute {1}. The eligible values are: {2}.",
				"操作{0}は、属性{1}のために以下のいずれかを必要とします。有効値:{2}");
		messages.put("At least one attribute matching {0} is required to call the operation {1}.",
				"操作{1}を呼び出すには、{0}に一致する最低1つの属性が必要です。");
		messages.put("Trying to access an array as a value. Please use name# to get the count, or name#1 to reference a value.",
				"値として配列にアクセスしようとしています。カウントを取得するにはname#を使用し、または値を参照するにはname#1を使用してください。");
		messages.put("Trying to access the value of an attribute that does not exist.",
				"存在していない属性の値にアクセスしようとしています。");
	}
	
	@Override
	public String localize(String context, String text)
	{
		String result = text;
		
		// Translation happens only for the locale context; any other context, unknown text or
		// empty translation returns the input text unchanged, and a null context throws.
		if (context.equals(MessageUtils.LOCALE_KEY))
		{
			String translated = messages.get(text);
			
			if (!PlatformUtils.isEmpty(translated))
				result = translated;
		}
		
		return result;
	}
	
	public static String format(String text, Object... args)
	{
		return MessageUtils.format(INSTANCE, text, args);
	}
	
	public static ServiceException createException(String code, String text, Object... args)
	{
		return MessageUtils.createException(INSTANCE, code, text, args);
	}
}
