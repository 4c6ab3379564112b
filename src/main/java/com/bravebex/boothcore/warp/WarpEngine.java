/*
 * Drives a MeshWarp over an image the size of the view and splits each drag into equal segments,
 * one per step, applied in turn. setCellSize must be called before init, because init builds the
 * grid from the cell size. The methods that forward to warp need init first.
 */
package com.bravebex.boothcore.warp;

import com.bravebex.boothcore.util.ImageSize;
import com.bravebex.boothcore.util.Vec2;

public final class WarpEngine {
   private ImageSize viewSize;
   private ImageSize cellSize;
   public MeshWarp warp;
   /**
    * The number of cells across and down, from the same integer division that MeshWarp uses.
    */
   public int scaleX;
   public int scaleY;
   private int steps;
   
   private float stepFactor;

   public WarpEngine(int width, int height) {
      super();
      this.steps = 1;
      this.stepFactor = 1.0f;
      this.viewSize = new ImageSize(width, height);
   }
  
   
   public final void init()
   {
      this.warp = new MeshWarp();
      this.warp.initGrid(this.cellSize, this.viewSize);
   }
   
   public final void setFalloffExponent(float exponent)
   {
      this.warp.setFalloffExponent(exponent);
   }
   
   public final void setHandle(Vec2 point, float depth)
   {
      this.warp.setHandle(point, depth);
   }
   
   public final void applyDrag(Vec2 start, Vec2 end, float radius)
   {
	  Vec2 drag=Vec2.subtract(end, start);
          Vec2 normalized=Vec2.normalize(drag);
	  float distance = Vec2.length(drag);
	  // For example, a drag from (0,0) to (30,40) with 5 steps gives segments of length 10
	  // starting at (0,0), (6,8), (12,16) and so on. With 0 steps the loop never runs and nothing
	  // moves.
	  float stepLength = distance / this.steps;
	  Vec2 offset = new Vec2();
      for (int counter = 0; counter < this.steps; ++counter)
      {
	 Vec2 dragStart = Vec2.add(start, offset);
	 Vec2 dragEnd = Vec2.add(dragStart, Vec2.scale(normalized, this.stepFactor * stepLength));
	 if (!Float.isNaN(dragStart.x) && !Float.isNaN(dragEnd.x))
	 {
	    this.warp.applyDeformation(dragStart, dragEnd, radius);
	 }
	 offset = Vec2.add(offset, Vec2.scale(normalized, stepLength));
      }
   }
   
   
   public final void setSteps(int steps)
   {
      this.steps = steps;
   }

   public final void setCellSize(ImageSize cellSize)
   {
      this.cellSize = cellSize;
      this.scaleX = this.viewSize.width / cellSize.width;
      this.scaleY = this.viewSize.height / cellSize.height;
   }
}
