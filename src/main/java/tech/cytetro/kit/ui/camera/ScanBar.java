package tech.cytetro.kit.ui.camera;

import android.content.Context;

import app.component.Drawables;
import app.component.graphics.gl.Model;

/**
 * Scan bar that sweeps back and forth. Each sweep takes 150 frames and fades the glow near the
 * ends.
 */
class ScanBar {

    private final Model glow;
    private final Model.Quad bar;
    private int frameCount;
    private boolean reverse;

    ScanBar(Context context, float ratio) {
        glow = new Model();
        bar = new Model.Quad(context, ratio, 0.5f, 0, Drawables.bar_texture, false);
    }


    private void advance() {
        frameCount++;
        // After 150 frames the direction reverses and the bar's flip is updated to match.
        if (frameCount >= 150) {
            reverse = !reverse;
            bar.setFlip(false, reverse);
            frameCount = 0;
        }
    }

    private float direction() {
        return reverse ? -1f : 1f;
    }

    private float progress() {
        return (float) frameCount / 150f;
    }

    void draw(float[] mvpMatrix) {
        // Offset moves from -1.5 to +1.5 going forward, and from +1.5 to -1.5 in reverse.
        float start = (1 - 2 * progress());
        float offset = direction() * start * -1.5f;

        glow.setOffset(offset);

        float alpha;
        float range = 1f;
        float alphaStart = 0.5f;
        float distance = Math.abs(offset);
        // Full alpha while |offset| < 0.5, then a linear fade to 0 at 1.5. Example: offset 1.0
        // gives alpha 0.5.
        if (distance < alphaStart) {
            alpha = 1;
        } else {
            alpha = 1 - (distance - alphaStart) / range;
        }
        glow.setAlpha(alpha);

        bar.bind();
        bar.draw(glow, mvpMatrix);
        bar.unbind();
        // Advancing after drawing makes the first frame of each sweep draw at progress 0.
        advance();
    }
}
