/*
 * Draws a ring chart of a match's home and away shares. Each draw reads the home percentage from
 * the hosting MatchStatsActivity's private preferences and gives the rest to away. It paints away
 * in blue and home in green on a 45dp ring, then fills the centre white.
 */
package net.peldanix.app.stats;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import net.peldanix.R;

public class CircleView  extends View {

    private int homePercentage;
    private int awayPercentage;
    private final Context context;

    public CircleView(Context context, AttributeSet attrs) {
        super(context,attrs);
        this.context = context;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The view must sit in a MatchStatsActivity or this cast fails; a missing key reads as 0,
        // which takes the fixed-arc branch below.
        SharedPreferences sharedPref = ((MatchStatsActivity)context).getPreferences(Context.MODE_PRIVATE);
        homePercentage = sharedPref.getInt(context.getString(R.string.home_percentage),0);
        awayPercentage = 100 - homePercentage;

        Paint awayPaint = new Paint();
        Paint homePaint = new Paint();
        Paint centrePaint = new Paint();

        RectF rect = new RectF();

        int radiusDp = 45;
        int radius = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                radiusDp,this.getResources().getDisplayMetrics()));

        int x_right = getWidth()/2 + radius;
        int x_left = getWidth()/2 - radius;
        int y_bottom = getHeight()/2 + radius;
        int y_top = getHeight()/2 - radius;
        rect.set(x_left,y_top, x_right, y_bottom);

        int worldCupBlueColor = context.getResources().getColor(R.color.stats_blue_world_cup_color);
        awayPaint.setColor(worldCupBlueColor);
        int worldCupGreenColor = context.getResources().getColor(R.color.stats_green_world_cup_color);
        homePaint.setColor(worldCupGreenColor);

        awayPaint.setStrokeWidth(radius/3.0f);
        awayPaint.setStyle(Paint.Style.STROKE);
        homePaint.setStrokeWidth(radius/3.0f);
        homePaint.setStyle(Paint.Style.STROKE);
        if(homePercentage >0 && awayPercentage>0) {
            // The int product is divided before rounding, so fractions are truncated: 33% gives
            // 11880 / 100 = 118 degrees and away gets 242. Away sweeps clockwise from 12 o'clock
            // (-90) and home starts where away ends.
            int homeDegrees = Math.round(homePercentage * 360 / 100);
            int awayDegrees = 360 - homeDegrees;
            if(homeDegrees > awayDegrees){
                canvas.drawArc(rect, -90,awayDegrees,false,awayPaint);
                canvas.drawArc(rect, awayDegrees -90,homeDegrees,false,homePaint);
            }else{
                canvas.drawArc(rect,-90,awayDegrees,false,awayPaint);
                canvas.drawArc(rect, awayDegrees-90,homeDegrees,false,homePaint);
            }
        } else {
            // At 0 or 100 the arcs are fixed. Away runs from 90 for 270 degrees and home from 270
            // for 180, drawn on top. Home fills the right half, top to bottom, and away the left.
            canvas.drawArc(rect, 90, 270, false, awayPaint);
            canvas.drawArc(rect, 270, 180, false, homePaint);
        }

        centrePaint.setColor(Color.WHITE);
        int radiusDpToDraw = 7;
        int radiusToDraw = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                radiusDpToDraw,this.getResources().getDisplayMetrics()));
        // At 45dp the stroke is 15dp wide and reaches in to 37.5dp, so the 38dp white disc just
        // meets the ring's inner edge.
        canvas.drawCircle(getWidth()/2,getHeight()/2,radius-radiusToDraw,centrePaint);

    }
}
