package app.layout;

/**
 * Screen size and the factors from the 1280 x 752 layout space to pixels. GameBean sets them.
 */
public class ScaleFactors {
	public static float scaleX;
	public static float scaleY;
	public static int width;
	public static int height;
	public static float cornerRadius;
}
