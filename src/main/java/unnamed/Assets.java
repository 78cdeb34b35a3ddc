/*
 * Declares the text and font contract that concrete subclasses fill in: converting strings to
 * short character codes and back, classifying codes as escape, newline or space, measuring and
 * drawing runs of codes, and releasing resources. Two static helpers prepare Java strings before
 * conversion. The static encoding byte is shared by every subclass and instance, so setEncoding
 * changes it for all of them.
 */
package unnamed;

public abstract class Assets {

	 // ===================
     // Fields
     // ===================
     private static char[][] cyrillicPairs = {
         {'Й', 'й'}, {'Ц', 'ц'}, {'У', 'у'}, {'К', 'к'},
         {'Е', 'е'}, {'Н', 'н'}, {'Г', 'г'}, {'Ш', 'ш'}, {'Щ', 'щ'},
         {'З', 'з'}, {'Х', 'х'}, {'Ъ', 'ъ'}, {'Ф', 'ф'}, {'Ы', 'ы'},
         {'В', 'в'}, {'А', 'а'}, {'П', 'п'}, {'Р', 'р'}, {'О', 'о'},
         {'Л', 'л'}, {'Д', 'д'}, {'Ж', 'ж'}, {'Э', 'э'}, {'Я', 'я'},
         {'Ч', 'ч'}, {'С', 'с'}, {'М', 'м'}, {'И', 'и'}, {'Т', 'т'},
         {'Ь', 'ь'}, {'Б', 'б'}, {'Ю', 'ю'}, {'Ё', 'ё'}
     };
	 protected static byte encoding = 0;
     short spaceWidth = 0;
     public short lineHeight = 0;

	 // ===================
     // Methods
     // ===================
	 public static void setEncoding(final byte newEncoding) {
			encoding = newEncoding;
	 }

	 public static String toLowerCyrillic(final String value){
            // Lowercases with the default locale first. The loop then swaps any character still
            // matching one of the 33 uppercase Cyrillic entries for its lowercase partner and
            // copies everything else unchanged.
            final String lowercase = value.toLowerCase();
            final StringBuffer buff = new StringBuffer( lowercase.length() );
            for ( int i = 0; i < lowercase.length(); i++ ) {
                  char letter = lowercase.charAt(i);
                  for ( int j = 0; j < cyrillicPairs.length; j++ ) {
                        if ( letter == cyrillicPairs[j][0] ) {
						letter = cyrillicPairs[j][1];
						break;
                        }
                  }
                  buff.append(letter);
            }
            return buff.toString();
	 }

	 /**
	  * Turns real newlines into the caret that marks a newline in texts, the inverse of
	  * charsToString.
	  */
	 public static String newlinesToCarets(final String value){
            // Replaces every occurrence, so a string with no newline comes back equal to the
            // input.
            return value.replace('\n', '^');
	 }

    protected abstract short[] decodeText(final short[] s);

	public abstract boolean isEscape(final short character);
	
    public abstract boolean isNewline(final short character);
	
    public abstract boolean isSpace(final short character);
	
    /**
     * start and end bound the measured range of text, and the width is returned as a short.
     */
    public abstract short measureWidth(final short[] text, final int start, final int end);
	
    public abstract int charWidth(final short character);
	
    public abstract short[] toChars(final String text);
	
    public abstract String charsToString(final short[] chars);
    
    public abstract void release();
    
    public abstract void drawChars(final GraphicsContext g, final int x, final int y, final short[] chars, final Sprite style, final int start, final int end);

}
