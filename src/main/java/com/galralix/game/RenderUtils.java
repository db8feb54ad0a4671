/*
 * Draws text with a drop shadow, recolours pink sprite pixels and loads unit animations. The text
 * methods take y measured from the top of the screen and convert it to the font's bottom-origin
 * coordinates. They draw two black copies offset by one pixel, then the text itself in its own
 * colour. replaceColorBrown rebuilds a texture, scaling every pixel whose exact RGBA value is in
 * the cached pink set. Static scratch fields (layout, realX, realY, color) are shared by all
 * calls, so calls must not run concurrently.
 */
package com.galralix.game;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.galralix.game.units.Unit;
import com.galralix.game.units.UnitType;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class RenderUtils {

    /**
     * Colour components lie in 0 to 1; 153f/255 is 0.6.
     */
    public static final float TEAM_COLOR_RED_R = 153f/255;
    public static final float TEAM_COLOR_RED_G = 0.3f;
    public static final float TEAM_COLOR_RED_B = 0.3f;
    public static final float TEAM_COLOR_BROWN_R = 153f/255;
    public static final float TEAM_COLOR_BROWN_G = 0.25f;
    public static final float TEAM_COLOR_BROWN_B = 0f/255;
    public static final float TEAM_COLOR_GREEN_R = 0.3f;
    public static final float TEAM_COLOR_GREEN_G = 204f/255;
    public static final float TEAM_COLOR_GREEN_B = 0.3f;
    public static final float TRANSPARENCY = 1f;
    public static final Color BLACK = new Color(0f, 0f, 0f, 1f);
    public static final Color WHITE = new Color(1f, 1f, 1f, 1f);
    public static final Color RED = new Color(1f, 0f, 0f, 1f);
    private static GlyphLayout layout;
    private static float realX, realY;
    /**
     * Opaque RGBA8888 values of the pixels that replaceColorBrown recolours; getPinkColors fills
     * this set once.
     */
    public static HashSet<Integer> pinks = new HashSet();

    public static void renderText(SpriteBatch fontBatch, BitmapFont font, StringBuffer text, float x, float y) {
        renderText(fontBatch, font, text, x, y, WHITE);
    }

    public static void renderText(SpriteBatch fontBatch, BitmapFont font, StringBuffer text, float x, float y, Color color) {
        realX = x;
        // Screen height minus y gives the bottom-origin coordinate; y=100 on an 800-pixel screen
        // draws at 700.
        realY = Helper.getScreenHeight() - y;
        font.setColor(BLACK);
        // The black copies offset one pixel right and one pixel up or down form the shadow; the
        // coloured text is drawn last so it sits on top.
        font.draw(fontBatch, text, realX + 1, realY + 1);
        font.draw(fontBatch, text, realX + 1, realY - 1);
        font.setColor(color);
        font.draw(fontBatch, text, realX, realY);
    }

    public static void renderText(SpriteBatch fontBatch, BitmapFont font, String text, float x, float y, Color color) {
        renderText(fontBatch, font, text, x, y, color, true);
    }

    public static void renderText(SpriteBatch fontBatch, BitmapFont font, String text, float x, float y, Color color, boolean shadow) {
        realX = x;
        realY = Helper.getScreenHeight() - y;
        if (shadow) {
            font.setColor(BLACK);
            // setColor(BLACK) forces alpha to 1, so this fades the shadow to match translucent
            // text.
            if (color.a != 1f) {
                font.getColor().a = color.a;
            }
            font.draw(fontBatch, text, realX + 1, realY + 1);
            font.draw(fontBatch, text, realX + 1, realY - 1);
        }
        font.setColor(color);
        font.draw(fontBatch, text, realX, realY);
    }

    public static void renderCenteredText(SpriteBatch fontBatch, BitmapFont font, String text, float x, float y, Color color, boolean shadow) {
        realX = x;
        realY = Helper.getScreenHeight() - y;
        // One layout is created lazily and reused; setText below measures it again for each call's
        // font and text.
        if (layout == null) {
            layout = new GlyphLayout(font, text);
        }
        layout.setText(font, text);
        if (shadow) {
            font.setColor(BLACK);
            if (color.a != 1f) { // shadow takes the text's alpha
                font.getColor().a = color.a;
            }
            // Shifting left by half the measured width centres the text on x; a width of 80 at
            // x=200 starts at 160.
            font.draw(fontBatch, text, realX + 1 - layout.width / 2, realY + 1);
            font.draw(fontBatch, text, realX + 1 - layout.width / 2, realY - 1);
        }
        font.setColor(color);
        font.draw(fontBatch, text, realX - layout.width / 2, realY);
    }

    public static Set<Integer> getPinkColors() {
        // Built on the first call only; later calls return the same set.
        if (pinks.size() == 0) {
            // Shifting a 24-bit RGB value left by one byte and adding 255 gives RGBA8888 with full
            // alpha, the format getPixel returns; values from 0x80 upward wrap to negative ints,
            // the same signed result getPixel gives.
            pinks.add(Integer.parseInt("F49AC1", 16) * 256 + 255);
            pinks.add(Integer.parseInt("3F0016", 16) * 256 + 255);
            pinks.add(Integer.parseInt("55002A", 16) * 256 + 255);
            pinks.add(Integer.parseInt("690039", 16) * 256 + 255);
            pinks.add(Integer.parseInt("7B0045", 16) * 256 + 255);
            pinks.add(Integer.parseInt("8C0051", 16) * 256 + 255);
            pinks.add(Integer.parseInt("9E005D", 16) * 256 + 255);
            pinks.add(Integer.parseInt("B10069", 16) * 256 + 255);
            pinks.add(Integer.parseInt("C30074", 16) * 256 + 255);
            pinks.add(Integer.parseInt("D6007F", 16) * 256 + 255);
            pinks.add(Integer.parseInt("EC008C", 16) * 256 + 255);
            pinks.add(Integer.parseInt("EE3D96", 16) * 256 + 255);
            pinks.add(Integer.parseInt("EF5BA1", 16) * 256 + 255);
            pinks.add(Integer.parseInt("F172AC", 16) * 256 + 255);
            pinks.add(Integer.parseInt("F287B6", 16) * 256 + 255);
            pinks.add(Integer.parseInt("F6ADCD", 16) * 256 + 255);
            pinks.add(Integer.parseInt("F8C1D9", 16) * 256 + 255);
            pinks.add(Integer.parseInt("FAD5E5", 16) * 256 + 255);
            pinks.add(Integer.parseInt("FDE9F1", 16) * 256 + 255);
        }
        return pinks;
    }

    /**
     * Reusable colour used to decode each pixel, so no object is allocated per pixel.
     */
    private static Color color = new Color();
    int[] intArray = new int[19];

    public static TextureRegion replaceColorBrown(String path, TextureRegion tr, boolean flip, int x, int y, int w, int h, float r, float g, float b) {
        // The texture data must be prepared before its pixmap can be consumed.
        tr.getTexture().getTextureData().prepare();
        Pixmap pixmap = tr.getTexture().getTextureData().consumePixmap();
        Set<Integer> pinks = getPinkColors();
        for (int yy = 0; yy < pixmap.getHeight(); yy++) {
            for (int xx = 0; xx < pixmap.getWidth(); xx++) {
                Color.rgba8888ToColor(color, pixmap.getPixel(xx, yy));
                Integer c = pixmap.getPixel(xx, yy);
                // Only pixels that are not fully transparent and whose exact RGBA value is in the
                // palette are changed.
                if (color.a != 0 && pinks.contains(c)) {
                    // Green and blue are computed from the original red before red is scaled; with
                    // red 0.8 and factors (0.6, 0.25, 0) the pixel becomes (0.48, 0.2, 0).
                    color.g = color.r * g;
                    color.b = color.r * b;
                    color.r = color.r * r;
                    pixmap.setColor(color);
                    pixmap.drawPixel(xx, yy);
                }
            }
        }
        // The source texture is disposed, so tr and any other region on that texture can no longer
        // be drawn; the result wraps a new texture built from the edited pixmap.
        tr.getTexture().dispose();
        TextureRegion tr1 = new TextureRegion(new Texture(pixmap), x, y, w, h);
        // The new Texture already holds the pixels, so the pixmap can be freed.
        pixmap.dispose();
        return tr1;
    }

    /**
     * Replaces any existing map entry for the unit's type; a bat summoner also gets bat animations
     * for the same team.
     */
    public static void addToAnimMap(Map<UnitType, SCAnim> animMap, Unit unit) {
        SCAnim newAnim = new SCAnim(unit.getType(), unit.getTeam());
        newAnim.load();
        animMap.put(unit.getType(), newAnim);
        if (unit.getType() == UnitType.BAT_SUMMONER) {
            SCAnim batAnim = new SCAnim(UnitType.BAT, unit.getTeam());
            batAnim.load();
            animMap.put(UnitType.BAT, batAnim);
        }
    }
}
