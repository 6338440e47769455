/*
 * Builds text and fill paints lazily by integer id and caches each in a SparseArray, so every id
 * maps to one shared ColorPaint object that callers reuse across draws.
 */
package app.render;

import android.graphics.Paint;
import android.util.SparseArray;

import com.game.core.GameBean;

import app.core.ColorPaint;

public class TextStyleCache {
    public SparseArray<ColorPaint> styleCache;

    /**
     * The GameBean argument is not kept; the cache starts empty and fills as ids are requested.
     */
    public TextStyleCache(GameBean gameBean) {
        styleCache = new SparseArray<ColorPaint>();
    }

    public ColorPaint getTextStyle(int id) {
        ColorPaint style = styleCache.get(id);
        // Unlisted ids match no case, leaving style null; that null is stored and returned, and
        // because get then yields null again the switch reruns on every such call.
        if (style == null) {
            switch (id) {
            case 1:
                style = new ColorPaint(255, 0, 0, 0);
                break;
            case 2:
                style = new ColorPaint(255, 0, 0, 0, 40);
                style.setTextAlign(Paint.Align.RIGHT);
                break;
            case 3:
                style = new ColorPaint(255, 107, 165, 15);
                style.shape = 1;
                break;
            case 4:
                style = new ColorPaint(255, 255, 255, 255, 60);
                style.setTextAlign(Paint.Align.CENTER);
                break;
            case 5:
                style = new ColorPaint(255, 190, 27, 65);
                style.shape = 1;
                break;
            case 6:
                // Cases 4 and 6 build identical settings but as separate objects, so changing one
                // cached paint leaves the other untouched.
                style = new ColorPaint(255, 255, 255, 255, 60);
                style.setTextAlign(Paint.Align.CENTER);
                break;
            case 7:
                style = new ColorPaint(155, 0, 0, 0);
                break;
            case 8:
                style = new ColorPaint(255, 255, 255, 255);
                break;
            case 9:
                style = new ColorPaint(255, 0, 0, 0, 50);
                style.setTextAlign(Paint.Align.CENTER);
                break;
            case 10:
                style = new ColorPaint(255, 0, 0, 0, 100);
                style.setTextAlign(Paint.Align.CENTER);
                break;
            case 11:
                style = new ColorPaint(255, 255, 255, 255, 100);
                style.setTextAlign(Paint.Align.CENTER);
                break;
            case 12:
                style = new ColorPaint(255, 0, 0, 0, 100);
                style.setTextAlign(Paint.Align.CENTER);
                // setARGB here and in case 16 replaces the colour given to the constructor, and
                // STROKE makes text drawn with this paint show only its outline; case 16 ends up
                // as black outlines 10 wide.
                style.setARGB(255, 0, 0, 0);
                style.setStyle(Paint.Style.STROKE);
                style.setStrokeWidth(5);
                break;
            case 13:
                style = new ColorPaint(255, 67, 67, 67);
                break;
            case 14:
                style = new ColorPaint(255, 201, 201, 201);
                break;
            case 15:
                style = new ColorPaint(255, 0, 210, 255, 80);
                style.setTextAlign(Paint.Align.LEFT);
                break;
            case 16:
                style = new ColorPaint(255, 255, 255, 255, 80);
                style.setTextAlign(Paint.Align.LEFT);
                style.setARGB(255, 0, 0, 0);
                style.setStyle(Paint.Style.STROKE);
                style.setStrokeWidth(10);
                break;
            case 17:
                style = new ColorPaint(255, 0, 0, 0);
                break;
            case 18:
            case 19:
            case 20:
            case 21:
            case 22:
            case 23:
            case 24:
            case 25:
                // Alpha fades by 30 per step
                style = new ColorPaint(255 - (id - 18) * 30, 0, 0, 0);
                break;
            case 26:
                style = new ColorPaint(255, 0, 0, 0, 90);
                style.setTextAlign(Paint.Align.CENTER);
                break;
            }
            // Store
            styleCache.put(id, style);
        }
        return style;
    }

}
