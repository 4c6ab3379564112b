/*
 * Deforms a grid of vertices, stored as interleaved x,y pairs in the range -1 to 1, by dragging
 * across it. initGrid must run first: it sets the grid size, fills vertices and a copy in
 * restVertices, and returns the live vertices array, which applyDeformation then edits in place.
 * Each deformation converts a vertex to pixels, moves it by the drag vector scaled by a distance
 * falloff, and writes it back in -1 to 1 form. An optional handle set by setHandle damps the
 * movement near the handle point and limits vertices within handleDepth of it.
 */
package com.bravebex.boothcore.warp;

import com.bravebex.boothcore.util.ImageSize;
import com.bravebex.boothcore.util.Vec2;

public final class MeshWarp {
   // 2: falloff measured in grid cells around the vertex nearest to the drag start
   // 3: falloff measured in pixels around the drag start
   private int mode=2;
   private boolean hasHandle;
   private Vec2 dragStart;
   private Vec2 dragEnd;
   private float radius;
   /**
    * Shared result of gridPoint; each call overwrites it, so a returned point is valid only until
    * the next call.
    */
   Vec2 scratchPoint = new Vec2();
   /**
    * Vertex (col,row) sits at index 2*((columns+1)*row+col), with x first and y second.
    */
   public float[] vertices;
   /**
    * The positions written by initGrid and never moved; mode 3 reads them instead of vertices when
    * useRestVertices is set.
    */
   private float[] restVertices;
   private boolean useRestVertices;
   private int columns;
   private int rows;
   private ImageSize imageSize;
   private ImageSize cellSize;
   private float falloffExponent= 1.0f;
   /**
    * A value of 1 selects 1-(d/R)^e; any other value selects (1-d/R)^e.
    */
   private float falloffMode=0.0f;
   /**
    * Exponent of the handle falloff; higher values keep the damping close to the handle.
    */
   private float stiffness=5.0f;
   private Vec2 handlePoint;
   private float handleDepth;

   public MeshWarp() {
      super();
   }
  
   private Vec2 gridPoint(int col, int row)
   {
     int ofs=2*((columns+1)*row + col);	
	 this.scratchPoint.x=this.vertices[ofs];
	 this.scratchPoint.y=this.vertices[ofs+1];	
	 return this.scratchPoint;
   }
   
   private Vec2 sampleVertex(Vec2 point){
   // The offset is computed in float and truncated, which matches gridPoint's offset for
   // whole-number cells; unlike gridPoint, this returns a new Vec2.
   int ofs=(int)(2.0f*(point.y*(columns+1) + point.x));
   Vec2 vertex= new Vec2();
   vertex.x=this.vertices[ofs];
   vertex.y=this.vertices[ofs+1];
   return vertex;
   }
   
   private Vec2 sampleRestVertex(Vec2 point){
      int ofs=(int)(2.0f*(point.y*(columns+1) + point.x));
      Vec2 vertex= new Vec2();
      vertex.x=this.restVertices[ofs];
      vertex.y=this.restVertices[ofs+1];
      return vertex;
   }  
   
   private Vec2 toPixels(Vec2 point)
     {
	   // Maps -1..1 to 0..size in place; for a width of 400, x=0 becomes 200 and x=-1 becomes 0.
	   point.x=(point.x+1.0f)*0.5f*((float)this.imageSize.width);
	   point.y=(point.y+1.0f)*0.5f*((float)this.imageSize.height);
       return point;
   }

   public final void releaseHandle(){this.hasHandle=false;}

   public final void setFalloffExponent(float exponent){this.falloffExponent=exponent;}

   public final void setHandle(Vec2 handlePoint, float depth)
   {
	   this.hasHandle = true;
	   this.handlePoint = handlePoint;
	   this.handleDepth = depth;
   }

   public final void applyDeformation(Vec2 start, Vec2 end, float radius)
   {
      this.radius = radius;
      this.dragStart = start;
      this.dragEnd = end;
      float nearestDistance;
      float handleDistance=0.0f;
      float falloffFactor;
      Vec2 handleDelta;
      Vec2 sourcePoint;
      if (this.mode==2)
         {
           // With no handle point, mode 2 uses the origin with depth 0, so the distances below are
           // defined.
           if (this.handlePoint == null)
	   {
		   this.handlePoint=Vec2.of(0.0f, 0.0f);
		   this.handleDepth=0.0f;
	   }
      // Because the search starts at 10000, a drag start farther than that from every vertex
      // leaves the nearest cell at (0,0).
      nearestDistance=10000.0f;
      Vec2 nearestCell=new Vec2();
      Vec2 point;
      Vec2 pixel;
      float handleFalloff;
      // cell width in whole pixels
      float dx=this.imageSize.width/this.columns;
      // The radius in cells; for example, radius 60 with a 400-pixel width and 20 columns gives dx
      // 20 and 3 cells.
      float displacementRadius=this.radius/dx;
      int col=0;
	  int row;
      for (col = 0; col < this.columns; ++col)
      {
         for (row = 0; row < this.rows; ++row)
         {
	     point = this.gridPoint(col, row);
	     pixel = this.toPixels(point);
		 float currentDistance= Vec2.distance(this.dragStart, pixel);
		 if (currentDistance<nearestDistance)
		     {
			   nearestCell.x=((float)col);
			   nearestCell.y=((float)row);
			   nearestDistance = currentDistance;
	     }
      } 
	 }
	  handleDistance=0.0f;
      // The distance from the drag start to the handle's edge, which scales the handle falloff
      // below.
      float minHandleDistance=Vec2.distance(this.dragStart, this.handlePoint)-this.handleDepth;
	  // Only interior vertices are visited, so the border of the grid stays fixed.
	  for (col=1; col < this.columns; ++col)
	         {
	        	 for (row=1; row < this.rows; ++row)
	         {
	            //vertex position in pixel coords:
	        	point = this.gridPoint(col, row);
	            pixel = this.toPixels(point);
	            if (this.hasHandle)
	        	{
	              handleDistance=Vec2.distance(this.handlePoint, pixel);
	        	}
	            // In mode 2 the falloff distance is counted in grid steps from the nearest cell,
	            // not in pixels.
	            float currentDistance= Vec2.distance(nearestCell,Vec2.of((float)col, (float)row));
	            if (currentDistance < displacementRadius)
	            {
	               // For example, with a radius of 3 cells, a vertex 1.5 cells away and exponent
	               // 1, both forms give 0.5, so the vertex moves half the drag.
	               if (this.falloffMode==1.0f)
	                         falloffFactor=(float) (1.0 - Math.pow(currentDistance / displacementRadius, this.falloffExponent));
	                       else
	                    	   falloffFactor=(float)Math.pow(1.0f - currentDistance / displacementRadius, this.falloffExponent);
	               if (this.hasHandle)
		           {
					    // With the handle 100 pixels from the drag start, depth 20 and stiffness
					    // 5, a vertex 60 pixels from the handle gets 1-(1-40/80)^5, about 0.97,
					    // and a vertex at the depth gets 0. Values outside 0..1 or not finite fall
					    // back to 1.
					    handleFalloff=(float) (1.0 - Math.pow(1.0 - (Vec2.distance(pixel, this.handlePoint) - this.handleDepth) / minHandleDistance, this.stiffness));
			 	        if (Float.isNaN(handleFalloff) || handleFalloff > 1.0 ||  handleFalloff < 0.0 || Float.isInfinite(handleFalloff))
				        handleFalloff = 1.0f;
				        falloffFactor = falloffFactor * handleFalloff;
		           }
	               handleDelta=Vec2.scale(Vec2.subtract(this.dragEnd, this.dragStart), falloffFactor);
	               if (!this.hasHandle)
	                          sourcePoint=Vec2.add(pixel, handleDelta);
	                else
	                {
	                	// With a handle, every vertex in range moves 5% of its delta, and only
	                	// vertices farther than handleDepth from the handle get the other 95%.
	                	sourcePoint=Vec2.add(pixel, Vec2.scale(handleDelta, 0.05f));
	                             if (handleDistance > this.handleDepth)
	                                 sourcePoint=Vec2.add(sourcePoint, Vec2.scale(handleDelta, 0.95f));
	                }
                   float destX=sourcePoint.x;
                   float destY=sourcePoint.y;
                   int index=2*((this.columns+1)*row + col);
                   // Converts back from pixels to -1..1, the inverse of toPixels.
                   this.vertices[index]=(destX / (float)this.imageSize.width) * 2.0f - 1.0f;
                   this.vertices[index+1]=(destY / (float)this.imageSize.height) * 2.0f - 1.0f;
	            }
	 		     
	 		}
	     }
       }
	   else if (this.mode==3)
   {
      nearestDistance=10000.0f;
      Vec2 nearestCell=new Vec2();
      Vec2 item= new Vec2();
      // Mode 3 scans columns and rows 1 through count minus 2, so the outer ring and the last
      // inner column and row are never moved.
      for (int col=1; col < this.columns - 1; ++col)
         for (int row=1; row < this.rows - 1; ++row)
         {
	    item.x=((float)col);
	    item.y=((float)row);
	    Vec2 pixel = this.toPixels(!this.useRestVertices ? this.sampleVertex(item) : this.sampleRestVertex(item));
        float currentDistance= Vec2.distance(this.dragStart, pixel);
	    if (currentDistance < nearestDistance)
	    {
               nearestCell.x=((float)col);
	       nearestCell.y=((float)row);
	       nearestDistance = currentDistance;
	    }
         }
	 handleDistance = 0.0f;
      // Unlike mode 2, the radius is added, which widens the range over which the handle falloff
      // spreads.
      float minHandleDistance = Vec2.distance(this.dragStart, this.handlePoint) + this.radius - this.handleDepth;
      for (int col=1; col < this.columns - 1; ++col)
         for (int row=1; row < this.rows - 1; ++row)
         {
	    sourcePoint = this.toPixels(!this.useRestVertices ? this.sampleVertex(Vec2.of((float)col, (float)row)) : this.sampleRestVertex(Vec2.of((float)col, (float)row)));
	    if (this.hasHandle)
		handleDistance = Vec2.distance(this.handlePoint, sourcePoint);
	    // Vertices closer than handleDepth to the handle are left unchanged.
	    if (!(handleDistance < this.handleDepth))
	    {
	       float currentDistance = Vec2.distance(sourcePoint, this.dragStart);
	       // In mode 3 the radius is in pixels and is compared with the pixel distance to the drag
	       // start.
	       if (currentDistance < this.radius)
	       {
		  if (this.falloffMode==1.0f)
		  {
		     falloffFactor = (float) (1.0 - Math.pow(currentDistance / this.radius, this.falloffExponent));
		  } 
		  else
		  {
		     falloffFactor = (float) Math.pow(1.0f - currentDistance / this.radius, this.falloffExponent);
		  }
		  if (this.hasHandle)
		  {
		     float handleFalloff = (float) (1.0 - Math.pow(1.0 - (Vec2.distance(sourcePoint, this.handlePoint) - this.handleDepth) / minHandleDistance, this.stiffness));
		     if (Float.isNaN(handleFalloff) || handleFalloff > 1.0 ||  handleFalloff < 0.0 || Float.isInfinite(handleFalloff))
		        handleFalloff = 1.0f;
		     falloffFactor = falloffFactor * handleFalloff;
		  }
		  handleDelta=Vec2.scale(Vec2.subtract(this.dragEnd, this.dragStart), falloffFactor);
		  if (!this.hasHandle)
                    sourcePoint=Vec2.add(sourcePoint, handleDelta);
		  else
		  {
                     sourcePoint=Vec2.add(sourcePoint, Vec2.scale(handleDelta, 0.05f));
		     if (handleDistance > this.handleDepth)
                         sourcePoint=Vec2.add(sourcePoint, Vec2.scale(handleDelta, 0.95f));
		  }
                  Vec2 cell=Vec2.of((float)col, (float)row);
                  float rowOffset=cell.y * ((float)(this.columns + 1));
                  int index=(int) ((cell.x + rowOffset) * 2.0f);
                  float destX=sourcePoint.x;
                  float destY=sourcePoint.y;
                  this.vertices[index]=2.0f * (destX / (float)this.imageSize.width) - 1.0f;
                  this.vertices[index + 1]=(destY / (float)this.imageSize.height) * 2.0f - 1.0f;
		
	       }
	    }
         }
	 
   }
  
  
  
  
   }
   public final float[] initGrid(ImageSize cellSize, ImageSize imageSize)
   {
      this.cellSize=cellSize;
      this.imageSize=imageSize;
      // Integer division: a 400x300 image with 20x20 cells gives 20 columns and 15 rows, and any
      // leftover pixels do not count as a cell.
      this.columns=this.imageSize.width / cellSize.width;
      this.rows=this.imageSize.height / cellSize.height;
      // There is one more vertex than cells in each direction, so that example needs 21*16*2 = 672
      // floats.
      this.vertices=new float[(this.rows + 1) * (this.columns + 1) * 2];
      this.restVertices=new float[(this.rows + 1) * (this.columns + 1) * 2];
      for (int row=0; row < this.rows + 1; ++row)
         for (int col=0; col < this.columns + 1; ++col)
         {
	    int index=2 * ((this.columns + 1) * row + col);
	    // Spreads the vertices evenly from -1 to 1; column 10 of 20 lands at x=0 and row 0 lands
	    // at y=-1.
	    this.vertices[index]=(((float)col) / ((float)this.columns)) * 2.0f - 1.0f;
	    this.vertices[index + 1]=(((float)row) / ((float)this.rows)) * 2.0f - 1.0f;
	    this.restVertices[index]=this.vertices[index];
	    this.restVertices[index + 1]=this.vertices[index + 1];
         }
      return this.vertices;
   }
}
