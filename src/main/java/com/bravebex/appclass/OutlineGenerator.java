/*
 * Traces a band of samples that are darker than reference points near two eye positions, and
 * renders it as a soft mask at half resolution. render casts 24 rays, 12 around rightPoint and 12
 * around leftPoint, and samples colours along each one. It marks a contiguous dark run on each
 * ray, smooths rays that stand out from their neighbours, then joins the inner and outer ends of
 * the runs into a closed outline for renderMask. adjustOutline reshapes that outline and renders
 * again; it reads center, radius and outline as render leaves them, so render must run first.
 */
package com.bravebex.appclass;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;

import com.bravebex.boothcore.util.PixelRect;
import com.bravebex.boothcore.util.Vec2;
import com.wonders.facetime.R;

import java.util.ArrayList;

public final class OutlineGenerator {
	/**
	 * Leaves indexes 0..11 in place and reverses 12..23 (12→23, 23→12). Walking 0..23 through it
	 * visits the first half in order, then the second half backwards.
	 */
	static private int mirrorIndex(int i) { return (i > 11) ? 12 * 2 - (i - 11) : i; }

	/**
	 * Set by render to leftPoint minus rightPoint. It is the vector between the eyes, not a point,
	 * and its angle orients every ray.
	 */
	public Vec2 center;
	/**
	 * The length of center. Every ray length and offset is a multiple of it.
	 */
	public float radius;
	public Rgb primaryColor, secondaryColor;
	public Vec2 leftPoint, rightPoint;
	public PixelRect boundingBox;
	/**
	 * Picks where the guide row sits: 0.25 radius along progression from rightPoint when true, 0.5
	 * radius the other way when false.
	 */
	public boolean mirrored;
	public Bitmap sourceBitmap;
	/**
	 * Ten sample positions along the eye axis. guideBounds holds each one's median colour at the
	 * same index.
	 */
	public ArrayList guidePoints;
	public ArrayList guideBounds;
	public ArrayList slots;
	public ArrayList outline;

	public Vec2 tailPoint, anchorPoint;

	/**
	 * Rewrites a slot's run when both neighbours in the mirrored walk start at nearly the same
	 * sample but this slot starts far away. For example, neighbour starts of 3 and 4 average to 3,
	 * and an own start of 9 is 6 away. That is more than 2, so the slot's run becomes samples from
	 * 3 on, with the neighbours' average length. Only starts and lengths collected before any edit
	 * are read, so a rewrite does not spread.
	 */
	private void smoothSegments() {
		{
			ArrayList lengths = new ArrayList();
			ArrayList offsets = new ArrayList();
			for (int i = 0; i < 12 * 2; i++) {
				Slot slot = (Slot)this.slots.get(i);
				ArrayList positions = slot.samples;
				ArrayList selected = slot.selected;
				int length = 0;
				int offset = -1;
				for (int j = 0, t = positions.size(); j < t; j++)
					if ((Boolean)selected.get(j)) { length++; offset = (offset == -1) ? j : offset; }
				lengths.add(length);
				offsets.add(offset);
			}
			for (int i = 0; i < 12 * 2; i++) {
				int k = mirrorIndex(i);
				Slot slot = (Slot)this.slots.get(k);
				ArrayList selected = slot.selected;
				// The two ends of the walk have only one neighbour each and are not changed.
				if (i > 0 && i < 12 * 2 - 1) {
					int k1 = mirrorIndex(i - 1), k2 = mirrorIndex(i + 1);
					int offset1 = (Integer)offsets.get(k1), offset = (Integer)offsets.get(k), offset2 = (Integer)offsets.get(k2);
					int neighborsDistance = offset2 - offset1;
					int avgOffset = (offset1 + offset2) / 2;
					if (Math.abs(neighborsDistance) < 2 && Math.abs(avgOffset - offset) > 2) {
						int length = ((Integer)lengths.get(k1) + (Integer)lengths.get(k2)) / 2;
						for (int j = 0, t = selected.size(); j < t; j++)
							if (j >= offset1 && j < offset1 + length)
								selected.set(j, true);
							else
								selected.set(j, false);
					}
				}
			}
		}
	}
	/**
	 * Fills the outline polygon in white on a transparent bitmap half the source size; the points
	 * are halved to match. It then multiplies the cloud drawable, stretched over the whole bitmap,
	 * so the fill takes on its texture. The temporary cloud bitmap is recycled before returning.
	 */
	private Bitmap renderMask(Context context) {
		int cutoutWidth = (int)(this.sourceBitmap.getWidth() * .5f);
		int cutoutHeight = (int)(this.sourceBitmap.getHeight() * .5f);
		Bitmap bitmap = Bitmap.createBitmap(cutoutWidth, cutoutHeight, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.save();
		int outlineSize = this.outline.size();
		Paint paint = new Paint();
		paint.setFilterBitmap(true);
		paint.setColor(Color.WHITE);
		paint.setStyle(Paint.Style.FILL_AND_STROKE);
		paint.setAntiAlias(true);
		Path path = new Path();
		path.setFillType(Path.FillType.EVEN_ODD);
		for (int k = 0; k < outlineSize; k++) {
			Vec2 pt = (Vec2)this.outline.get(k);
			if (k == 0) path.moveTo(pt.x * .5f, pt.y * .5f); else path.lineTo(pt.x * .5f, pt.y * .5f);
		}
		path.close();
		canvas.drawPath(path, paint);
		
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY));
		Bitmap cloudBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.cloud);
		canvas.drawBitmap(cloudBitmap, null, new Rect(0, 0, cutoutWidth, cutoutHeight), paint);
		canvas.restore();
		cloudBitmap.recycle();
		return bitmap;
	}
	public final Bitmap adjustOutline(Context context) {
		// With no outline, returns a blank bitmap at full source size rather than a half-size
		// mask.
		if (this.outline.size() == 0)
			return Bitmap.createBitmap(this.sourceBitmap.getWidth(), this.sourceBitmap.getHeight(), Bitmap.Config.ARGB_8888);
		// A unit normal to the eye axis. Pushed copies of points move 2 radius along it.
		Vec2 progression = Vec2.normalize(Vec2.perpendicular(Vec2.subtract(this.leftPoint, this.rightPoint)));
		float angleOffset = Vec2.angle(this.center);
		int outlineSize = this.outline.size();
		Vec2 p1 = (Vec2)this.outline.get(outlineSize - 1);
		Vec2 o = (Vec2)this.outline.get(0);
		Vec2 q1 = Vec2.add(p1, Vec2.scale(progression, 2 * this.radius));
		Vec2 q2 = Vec2.add(o, Vec2.scale(progression, 2 * this.radius));
		// The angle of the closing edge, from the last point to the first, measured from the eye
		// axis and converted to degrees. Below 30, a pushed copy of the last point is appended and
		// the first point is pushed.
		float p1a = (float)Math.toDegrees(Vec2.angle(Vec2.subtract(o, p1)) - angleOffset);
		Vec2 p2 = (Vec2)this.outline.get(outlineSize / 2);
		Vec2 q3 = Vec2.add(p2, Vec2.scale(progression, 2 * this.radius));
		Vec2 pp = (Vec2)this.outline.get(outlineSize / 2 - 1);
		Vec2 qq = Vec2.add(pp, Vec2.scale(progression, 2 * this.radius));
		float p2a = (float)Math.toDegrees(Vec2.angle(Vec2.subtract(pp, p2)) - angleOffset);
		if (p1a < 30) {
			this.outline.add(q1);
			this.outline.set(0, q2);
		}
		// The two middle points are pushed when the edge between them leans above 160 degrees or
		// below 0. Their indexes come from the size after any append.
		if (p2a > 160 || p2a < 0) {
			int q = this.outline.size();
			this.outline.set(q / 2, q3);
			this.outline.set(q / 2 - 1, qq);
		}
		{
			// Moves each back-half point to exactly 2 radius from its front-half partner, keeping
			// their original direction. When the partners coincide, as happens when a run has one
			// sample, the direction from the eyes' midpoint is used instead.
			int len = this.outline.size();
			for (int i = 0; i < len / 2; i++) {
				int j = len - 1 - i;
				Vec2 vi = (Vec2)this.outline.get(i);
				Vec2 vj = (Vec2)this.outline.get(j);
				Vec2 center = (vi.x == vj.x && vi.y == vj.y) ?
					Vec2.subtract(vj, Vec2.midpoint(this.rightPoint, this.leftPoint)) :
						Vec2.subtract(vj, vi);
				Vec2 v = Vec2.normalize(center);
				Vec2 j2 = Vec2.add(vi, Vec2.scale(v, 2 * this.radius));
				this.outline.set(j, j2);
			}
		}
		return renderMask(context);
	}
	public final Bitmap render(Context context) {
		this.center = Vec2.subtract(this.leftPoint, this.rightPoint);
		float angle = Vec2.angle(this.center);
		
		this.radius = Vec2.length(this.center);
		Vec2 progression = Vec2.normalize(Vec2.perpendicular(this.center));
		BitmapEffects bitmapEffects = new BitmapEffects(this.sourceBitmap, 0.5f);
		Vec2 eyesMidpoint = Vec2.midpoint(rightPoint, leftPoint);
		// The box is 1.6 radius wide and 1.3 radius tall, centred in x on the eyes' midpoint, with
		// y shifted back by a further 0.806 radius. For radius 100 and midpoint (300, 400), it
		// spans x 220..380 and y 254..384.
		boundingBox = new PixelRect((int)(eyesMidpoint.x - 1.6f * this.radius / 2.f),
			(int)(eyesMidpoint.y - 1.3f * this.radius / 2.f - 0.62f * (1.3f * this.radius)), (int)(1.6f * this.radius), (int)(1.3f * this.radius));
		bitmapEffects.stretchLevels(this.boundingBox);
		
		int brightnessHeuristics = bitmapEffects.averageLightness(new PixelRect(0, 0, this.sourceBitmap.getWidth(), this.sourceBitmap.getHeight()));
		// p is the darkness margin used in classification. It is 50 when average lightness is
		// outside 120..255; otherwise mapRange maps that span onto 50..50.
		int p; if (brightnessHeuristics < 120) p = 50; else if (brightnessHeuristics > 255) p = 50; else 
			p = (int)AgingBoothRenderer.mapRange(brightnessHeuristics, 120, 255, 50, 50);
		int NUM_SLOTS = 24;
		this.slots = new ArrayList();
		for (int i = 0; i < NUM_SLOTS; i++) {
			float a, start;
			boolean m;
			Vec2 pivotPoint;
			int pos; char type;
			// Slots 0..11 pivot on rightPoint, starting 180 degrees from the eye axis; slots
			// 12..23 pivot on leftPoint, starting at 0 degrees and sweeping the opposite way.
			int growth = i < NUM_SLOTS / 2 ? 1 : -1;
			start = i < NUM_SLOTS / 2 ? 180 : 0;
			pos = i < NUM_SLOTS / 2 ? 0 : NUM_SLOTS / 2;
			type = i < NUM_SLOTS / 2 ? 'L' : 'R';
			pivotPoint = i < NUM_SLOTS / 2 ? this.rightPoint : this.leftPoint;
			float scoop = (float)Math.toRadians(-25.f);
			float scoopWidth = (float)Math.toRadians(155.f);
			// Each half begins 25 degrees past its base and steps 155/11 ≈ 14.1 degrees per slot.
			// With the eye axis at 0, slots 0..11 run from -205 to -50 degrees and slots 12..23
			// from 25 to -130.
			float theta = angle - (float)Math.toRadians(start) + growth * (scoop) + (i - pos) * growth * (scoopWidth / (NUM_SLOTS / 2 - 1));
			Vec2 v = Vec2.of((float)Math.cos(theta), (float)Math.sin(theta));
			v = Vec2.normalize(v);
			Vec2 ptInner = Vec2.add(pivotPoint, Vec2.scale(v, 0.65f * this.radius));
			angle = Vec2.angle(this.center);
			a = Vec2.angle(v);
			float t = angle - a;
			// A ray whose angle from the eye axis falls in these ranges is turned to point along
			// the negated normal.
			m = (type == 'L' && t < Math.PI / 2 && t > 0) || (type == 'R' && t > Math.PI / 2);
			if (m)
				v = Vec2.of(-progression.x, -progression.y);
			// Each ray starts 0.65 radius from its pivot and reaches 2 radius beyond that start.
			Vec2 ptOuter = Vec2.add(ptInner, Vec2.scale(v, 2 * this.radius));
			ArrayList positions = new ArrayList();
			ArrayList<Rgb> values = new ArrayList();
			int NUM_SAMPLES = 16;
			// sample along the normalized vector to our slot, and store colors
			for (int s = 0; s < NUM_SAMPLES; s++) {
				// Places 16 points evenly from ptInner to ptOuter, 2 radius / 15 apart. Each
				// colour is the median of a patch offset 6 pixels from its point.
				Vec2 q = Vec2.add(ptInner, Vec2.scale(v, 2 * this.radius / (NUM_SAMPLES - 1) * s));
				positions.add(q);
				Rgb pixel = bitmapEffects.medianColor(new PixelRect(q.x - 6, q.y - 6));
				values.add(pixel);
			}
			ArrayList selected = new ArrayList();
			// store the collected slot properties
			Slot slot = new Slot(this);
			slot.outerPoint = ptOuter;
			slot.innerPoint = ptInner;
			slot.samples = positions;
			slot.values = values;
			slot.selected = selected;
			this.slots.add(slot);
		}
		this.guidePoints = new ArrayList();
		this.guideBounds = new ArrayList();
		for (int s = 0; s < 10; s++) {
			float multiplier = this.mirrored ? 0.5f : 1.f;
			boolean shouldMove = this.mirrored;
			// The row covers 1.3 radius along the eye axis, beginning 0.15 radius before its
			// shifted base, in steps of 1.3 radius / 9. For radius 90, the step is 13.
			Vec2 center = Vec2.add(rightPoint, Vec2.scale(progression, multiplier * (radius * (shouldMove ? 1 : -1) * 0.5f)));
					
			Vec2 originPt = Vec2.add(center, Vec2.scale(Vec2.normalize(this.center), -(1.3f * radius - radius) / 2));
			float step = (1.3f * radius / (10 - 1));
			Vec2 samplePt = Vec2.add(originPt, Vec2.scale(Vec2.normalize(this.center), step * s));
			guidePoints.add(samplePt);
			Rgb pixel = bitmapEffects.medianColor(new PixelRect(samplePt.x - 6, samplePt.y - 6));
			this.guideBounds.add(pixel);
		}
		// All colour sampling is finished here, so the effects object is released before
		// classification.
		bitmapEffects.recycle();
		// iterate through the slots, run the analysis, and store the results
		for (int i = 0; i < NUM_SLOTS; i++) {
			Slot slot = (Slot)this.slots.get(i);
			ArrayList positions = slot.samples;
			ArrayList values = slot.values;
			ArrayList isHair = slot.selected;
			// The ray state is 'S' (searching), 'H' (inside the run) or 'B' (done), and it only
			// moves forward. Each ray's flags are therefore falses, one contiguous run of trues,
			// then falses.
			int batch = 'S';
			for (int j = 0, tt = positions.size(); j < tt; j++) {
				Rgb h = (Rgb)values.get(j);
				Vec2 x = (Vec2)positions.get(j);
				// Once a sample falls outside the bitmap, every later sample on the ray is
				// rejected.
				if (x.x < 0 || x.y < 0 || x.x > this.sourceBitmap.getWidth() || x.y > this.sourceBitmap.getHeight()) {
					batch = 'B';
				}
				boolean b;
				if (batch == 'S') {
					float best = -1;
					int bst = 0;
					// Finds the nearest guide point. The first distance seeds best, and only a
					// strictly smaller one replaces it, so the earlier index wins a tie.
					for (int a = 0, aa = this.guidePoints.size(); a < aa; a++) {
						Vec2 guide = (Vec2)this.guidePoints.get(a);
						float d = Vec2.distance(x, guide);
						if (best == -1) best = d; else if (d < best)
							{ best = d; bst = a; }
					}
					Rgb hh = (Rgb)this.guideBounds.get(bst);
					// A run starts where the sample's channel mean is more than p below the
					// nearest guide's. A guide of (200,180,160), mean 180, against a sample of
					// (60,50,40), mean 50, gives 130 > 50.
					boolean hx = (hh.red + hh.green + hh.blue) / 3 - (h.red + h.green + h.blue) / 3 > p;
					if (hx) {
						batch = 'H'; b = true;
					}
					else b = false;
				} else if (batch == 'H') {
					int r = h.red;
					int g = h.green;
					int l = h.blue;
					int w = 1;
					// Averages this sample with every earlier selected sample; the run continues
					// while each channel is within 100 of that mean. One earlier (60,50,40) and a
					// current (220,200,180) give mean (140,125,110) and differences of 80, 75 and
					// 70, so the sample stays selected.
					for (int rr = 0; rr < j; rr++)
						if ((Boolean)isHair.get(rr)) {
							Rgb hs = (Rgb)values.get(rr);
							r += hs.red; g += hs.green; l += hs.blue;
							w++;
						}
					Rgb z = new Rgb();
					z.red = r / w;
					z.green = g / w;
					z.blue = l / w;
					int y = 100;
					boolean r1, r2, r3;
					r1 = Math.abs(h.red - z.red) < y;
					r2 = Math.abs(h.green - z.green) < y;
					r3 = Math.abs(h.blue - z.blue) < y;
					b = r1 && r2 && r3;
					if (!b) {
						batch = 'B';
					}
				} else if (batch == 'B') {
					b = false;
				} else
					b = false;
				isHair.add(b);
			}
		}
		smoothSegments();
		this.outline = new ArrayList();
		// The outline takes the innermost selected point of slots 0..11, then 23..12, then the
		// outermost of 12..23, then 11..0. A slot with a run adds one inner and one outer point; a
		// slot without one adds nothing. The length is therefore even, and index i and len-1-i
		// belong to the same slot.
		for (int i = 0; i < 12; i++) {
			Slot slot = (Slot)this.slots.get(i);
			ArrayList isHair = slot.selected;
			ArrayList positions = slot.samples;
			for (int j = 0, t = positions.size(); j < t; j++)
				if ((Boolean)isHair.get(j)) { 
					this.outline.add(positions.get(j));
					break;
				}
		}
		for (int i = 12 * 2 - 1; i >= 12; i--) {
			Slot slot = (Slot)this.slots.get(i);
			ArrayList isHair = slot.selected;
			ArrayList positions = slot.samples;
			for (int j = 0, t = positions.size(); j < t; j++)
				if ((Boolean)isHair.get(j)) {
					this.outline.add(positions.get(j));
					break;
				}
		}
		for (int i = 12; i < 12 * 2; i++) {
			Slot slot = (Slot)this.slots.get(i);
			ArrayList isHair = slot.selected;
			ArrayList positions = slot.samples;
			for (int j = positions.size() - 1; j >= 0; j--)
				if ((Boolean)isHair.get(j)) {
					this.outline.add(positions.get(j));
					break;
				}
		}
		for (int i = 11; i >= 0; i--) {
			Slot slot = (Slot)this.slots.get(i);
			ArrayList isHair = slot.selected;
			ArrayList positions = slot.samples;
			for (int j = positions.size() - 1; j >= 0; j--)
				if ((Boolean)isHair.get(j)) {
					this.outline.add(positions.get(j));
					break;
				}
		}
		return renderMask(context);
	}
	
}
