/*
 * Loads image resources as drawables keyed by small integer ids, scaling each bitmap by the global
 * ScaleFactors and caching the result in a SparseArray so a resource is decoded at most once per
 * id. getDrawable maps the id to a resource, decodeScaled decodes it with the shared decode
 * options and builds a scale matrix, and transformBitmap applies that matrix and wraps the result.
 * The cache keeps every drawable it creates and never evicts, so memory grows with the number of
 * distinct ids requested. Id -1 and id 71 are the two entries that skip the plain scale path.
 */
package app.render;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;

import com.game.wifiavalon.R;

import androidx.core.content.ContextCompat;

import app.layout.ScaleFactors;

public class DrawableCache {
    /**
     * Used both to reach resources when decoding and to give each BitmapDrawable the resources'
     * display density.
     */
    public Context context;
    /**
     * One options object is reused by every decode call, so any change to it affects all later
     * loads.
     */
    public BitmapFactory.Options decodeOptions;
    /**
     * Holds each drawable returned so far, keyed by the id passed to getDrawable rather than by
     * the resource id.
     */
    public SparseArray<Drawable> drawableCache;

    // Memory settings
    public DrawableCache(Context context) {
        decodeOptions = new BitmapFactory.Options();
        // RGB_565 uses 2 bytes per pixel rather than 4 for ARGB_8888, so a 200 by 100 bitmap
        // decoded in that format takes 40000 bytes; the decoder treats this setting as a
        // preference.
        decodeOptions.inPreferredConfig = Bitmap.Config.RGB_565;
        // Only older platform versions act on these two flags; newer ones ignore them.
        decodeOptions.inPurgeable = true;
        decodeOptions.inInputShareable = true;

        this.context = context;
        drawableCache = new SparseArray<Drawable>();
    }

    /**
     * Returns the cached drawable for id, or on first request decodes the mapped resource, stores
     * it and returns it; ids 1 to 102 and -1 each map to one resource and any other id falls back
     * to the mark image.
     */
    public Drawable getDrawable(int id) {
        Drawable drawable = drawableCache.get(id);
        // Only a first request, or an id whose earlier load threw, reaches the switch, because
        // each branch stores a non-null drawable.
        if (drawable == null) {
            switch (id) {
            // Ids 1 and -1 both use the ground drawable, but id 1 goes through decodeScaled while
            // -1 keeps the framework's own density handling, so the two can differ in size and are
            // cached separately.
            case 1:
                drawable = decodeScaled(R.drawable.ground);
                break;
            case 2:
                drawable = decodeScaled(R.raw.logo);
                break;
            case 3:
                drawable = decodeScaled(R.raw.icon_logo);
                break;
            case 4:
                drawable = decodeScaled(R.raw.title);
                break;
            case 5:
                drawable = decodeScaled(R.raw.start);
                break;
            case 6:
                drawable = decodeScaled(R.raw.fb);
                break;
            case 7:
                drawable = decodeScaled(R.raw.youtube);
                break;
            case 8:
                drawable = decodeScaled(R.raw.name);
                break;
            case 9:
                drawable = decodeScaled(R.raw.create);
                break;
            case 10:
                drawable = decodeScaled(R.raw.join);
                break;
            case 11:
                drawable = decodeScaled(R.raw.question);
                break;
            case 12:
                drawable = decodeScaled(R.raw.search);
                break;
            case 13:
                drawable = decodeScaled(R.raw.book);
                break;
            case 14:
                drawable = decodeScaled(R.raw.icon_book);
                break;
            case 15:
                drawable = decodeScaled(R.raw.ai01);
                break;
            case 16:
                drawable = decodeScaled(R.raw.ai02);
                break;
            case 17:
                drawable = decodeScaled(R.raw.player01);
                break;
            case 18:
                drawable = decodeScaled(R.raw.player02);
                break;
            case 19:
                drawable = decodeScaled(R.raw.role1);
                break;
            case 20:
                drawable = decodeScaled(R.raw.role2);
                break;
            case 21:
                drawable = decodeScaled(R.raw.role3);
                break;
            case 22:
                drawable = decodeScaled(R.raw.role4);
                break;
            case 23:
                drawable = decodeScaled(R.raw.role5);
                break;
            case 24:
                drawable = decodeScaled(R.raw.role6);
                break;
            case 25:
                drawable = decodeScaled(R.raw.role7);
                break;
            case 26:
                drawable = decodeScaled(R.raw.role8);
                break;
            case 27:
                drawable = decodeScaled(R.raw.role9);
                break;
            case 28:
                drawable = decodeScaled(R.raw.role10);
                break;
            case 29:
                drawable = decodeScaled(R.raw.role11);
                break;
            case 30:
                drawable = decodeScaled(R.raw.role12);
                break;
            case 31:
                drawable = decodeScaled(R.raw.role13);
                break;
            case 32:
                drawable = decodeScaled(R.raw.role14);
                break;
            case 33:
                drawable = decodeScaled(R.raw.role0);
                break;
            case 34:
                drawable = decodeScaled(R.raw.icon_blue);
                break;
            case 35:
                drawable = decodeScaled(R.raw.icon_red);
                break;
            case 36:
                drawable = decodeScaled(R.raw.pick01);
                break;
            case 37:
                drawable = decodeScaled(R.raw.pick02);
                break;
            case 38:
                drawable = decodeScaled(R.raw.icon_no);
                break;
            case 39:
                drawable = decodeScaled(R.raw.icon_yes);
                break;
            case 40:
                drawable = decodeScaled(R.raw.vote_back);
                break;
            case 41:
                drawable = decodeScaled(R.raw.vote_yes);
                break;
            case 42:
                drawable = decodeScaled(R.raw.vote_no);
                break;
            case 43:
                drawable = decodeScaled(R.raw.quest);
                break;
            case 44:
                drawable = decodeScaled(R.raw.success);
                break;
            case 45:
                drawable = decodeScaled(R.raw.fail);
                break;
            case 46:
                drawable = decodeScaled(R.raw.icon_remove);
                break;
            case 47:
                drawable = decodeScaled(R.raw.icon_add);
                break;
            case 48:
                drawable = decodeScaled(R.raw.info);
                break;
            case 49:
                drawable = decodeScaled(R.raw.eye);
                break;
            case 50:
                drawable = decodeScaled(R.raw.eyebrow);
                break;
            case 51:
                drawable = decodeScaled(R.raw.red);
                break;
            case 52:
                drawable = decodeScaled(R.raw.blue);
                break;
            case 53:
                drawable = decodeScaled(R.raw.round);
                break;
            case 54:
                drawable = decodeScaled(R.raw.refresh);
                break;
            case 55:
                drawable = decodeScaled(R.raw.end);
                break;
            case 56:
                drawable = decodeScaled(R.raw.game_next);
                break;
            case 57:
                drawable = decodeScaled(R.raw.back);
                break;
            case 58:
                drawable = decodeScaled(R.raw.clear);
                break;
            case 59:
                drawable = decodeScaled(R.raw.icon_edit);
                break;
            case 60:
                drawable = decodeScaled(R.raw.choice);
                break;
            case 61:
                drawable = decodeScaled(R.raw.game_skip);
                break;
            case 62:
                drawable = decodeScaled(R.raw.merlin);
                break;
            case 63:
                drawable = decodeScaled(R.raw.next_round);
                break;
            case 64:
                drawable = decodeScaled(R.raw.vote);
                break;
            case 65:
                drawable = decodeScaled(R.raw.mission);
                break;
            case 66:
                drawable = decodeScaled(R.raw.icon_vote_yes);
                break;
            case 67:
                drawable = decodeScaled(R.raw.icon_vote_no);
                break;
            case 68:
                drawable = decodeScaled(R.raw.text_end);
                break;
            case 69:
                drawable = decodeScaled(R.raw.game_start);
                break;
            case 70:
                drawable = decodeScaled(R.raw.icon_rule);
                break;
            case 71:
                // Same rule icon, turned upside down
                Matrix m = new Matrix();
                // The rotation is applied first and the scale after it; createBitmap shifts the
                // rotated result back into positive coordinates, so the output has the same scaled
                // size as id 70.
                m.postRotate(180);
                m.postScale(ScaleFactors.scaleX, ScaleFactors.scaleY);
                // This decodes the rule icon again rather than reusing id 70's bitmap, so ids 70
                // and 71 hold separate pixel copies; transformBitmap then recycles the freshly
                // decoded source.
                drawable = transformBitmap(BitmapFactory.decodeResource(context.getResources(), R.raw.icon_rule, decodeOptions), m);
                break;
            case 72:
                drawable = decodeScaled(R.raw.rule_people);
                break;
            case 73:
                drawable = decodeScaled(R.raw.game_go);
                break;
            case 74:
                drawable = decodeScaled(R.raw.game_ok);
                break;
            case 75:
                drawable = decodeScaled(R.raw.rule_pick);
                break;
            case 76:
                drawable = decodeScaled(R.raw.rule_fail);
                break;
            case 77:
                drawable = decodeScaled(R.raw.rule_quest);
                break;
            case 78:
                drawable = decodeScaled(R.raw.game_question);
                break;
            case 79:
                drawable = decodeScaled(R.raw.game_end);
                break;
            case 80:
                drawable = decodeScaled(R.raw.game_remove);
                break;
            case 81:
                drawable = decodeScaled(R.raw.rule);
                break;
            case -1:
                // Background loaded without scaling
                drawable = ContextCompat.getDrawable(context, R.drawable.ground);
                break;
            case 82:
                drawable = decodeScaled(R.raw.text_start);
                break;
            case 83:
                drawable = decodeScaled(R.raw.tick);
                break;
            case 84:
                drawable = decodeScaled(R.raw.cm_bg);
                break;
            case 85:
                drawable = decodeScaled(R.raw.cm_talkie);
                break;
            case 86:
                drawable = decodeScaled(R.raw.cm_photo);
                break;
            case 87:
                drawable = decodeScaled(R.raw.cm_keyboard);
                break;
            case 88:
                drawable = decodeScaled(R.raw.cm_ipwebcam);
                break;
            case 89:
                drawable = decodeScaled(R.raw.cm_mouse);
                break;
            case 90:
                drawable = decodeScaled(R.raw.cm_bingo);
                break;
            case 91:
                drawable = decodeScaled(R.raw.cm_chat);
                break;
            case 92:
                drawable = decodeScaled(R.raw.cm_wifiwebcam);
                break;
            case 93:
                drawable = decodeScaled(R.raw.cm_seven);
                break;
            case 94:
                drawable = decodeScaled(R.raw.cm_red);
                break;
            case 95:
                drawable = decodeScaled(R.raw.cm_ninety);
                break;
            case 96:
                drawable = decodeScaled(R.raw.cm_bigtwo);
                break;
            case 97:
                drawable = decodeScaled(R.raw.cm_deuces);
                break;
            case 98:
                drawable = decodeScaled(R.raw.cm_avalon);
                break;
            case 99:
                drawable = decodeScaled(R.raw.cm_mahjong);
                break;
            case 100:
                drawable = decodeScaled(R.raw.cm_talkie2);
                break;
            case 101:
                drawable = decodeScaled(R.raw.cm_black);
                break;
            case 102:
                drawable = decodeScaled(R.raw.cm_screen);
                break;
            default:
                // Any id not listed, such as 0 or 103, falls back to the mark image and caches it
                // under that id, so each unknown id decodes its own copy.
                drawable = decodeScaled(R.mipmap.mark);
                break;

            }

            // Store
            drawableCache.put(id, drawable);
        }

        return drawable;
    }

    /**
     * Scales a resource by ScaleFactors.scaleX and scaleY; with factors 1.5 and 2, a 100 by 40
     * image becomes 150 by 80. The factors are read at call time, so drawables already cached keep
     * the size from when they were first loaded.
     */
    public final Drawable decodeScaled(int resource) {
        Matrix matrix = new Matrix();
        matrix.postScale(ScaleFactors.scaleX, ScaleFactors.scaleY);

        Bitmap original;
        // If decodeResource returns null, transformBitmap's first call on it throws and nothing is
        // cached for the id.
        original = BitmapFactory.decodeResource(context.getResources(), resource, decodeOptions);
        return transformBitmap(original, matrix);
    }

    /**
     * Builds a new bitmap from the whole source through the matrix and wraps it in a
     * BitmapDrawable tied to the context's resources; the filter flag set to true smooths pixels
     * when scaling.
     */
    public final Drawable transformBitmap(Bitmap original, Matrix matrix) {
        BitmapDrawable drawable;
        Bitmap transformed = Bitmap.createBitmap(original, 0, 0, original.getWidth(), original.getHeight(), matrix, true);
        drawable = new BitmapDrawable(context.getResources(), transformed);
        // createBitmap can return the source object itself when nothing changes, for example with
        // both scale factors at 1; recycling in that case would free the pixels the new drawable
        // draws, so the source is freed only when a distinct bitmap came back.
        if (original.hashCode() != transformed.hashCode())
            original.recycle();

        return drawable;
    }
}
