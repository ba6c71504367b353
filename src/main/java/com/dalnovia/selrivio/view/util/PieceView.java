package com.dalnovia.selrivio.view.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import com.dalnovia.selrivio.R;

/**
 * A piece drawn for an animation: a disc of diameter size centred on (x, y) of the container it is
 * added to (with wrap_content it spans the container, so a TranslateAnimation can slide it).
 */
public class PieceView extends View {
    private final float x;
    private final float y;
    private final float size;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public PieceView(Context context, float x, float y, float size) {
        super(context);
        this.x = x;
        this.y = y;
        this.size = size;
        paint.setColor(context.getResources().getColor(R.color.piece_moving));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawCircle(x, y, size / 2f, paint);
    }
}
