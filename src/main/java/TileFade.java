import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Represents a tiled fade effect.
 */

public final class TileFade
{
	public int mode;
	public boolean active = false;
	public int fadeIndex = -1;
	public int direction = 0;
	public int x;
	public int y;
	public int width;
	public int height;
	public int speed;
	public boolean finished = false;

	// remaining logic steps; 0 means the fade never finishes
	public int stepsLeft = 1;

	public int frameIndex;
	public int frameCount;
	public int frameStep;
	public int delay;
	public int delayCount;

	/**
	 * Sets up a tiled fade.
	 * @param x  top-left corner of transition
	 * @param y  top-left corner of transition
	 * @param width  width of transition
	 * @param height  height of transition
	 * @param mode  0 to stop updating once the logic count runs out
	 * @param direction  direction of fade, 0 to fade in, 1 to fade out
	 * @param steps  if !=0, logic deadline when fade will finish
	 * @param speed  speed of fade
	 */

	public final void set(int x, int y, int width, int height, int mode, int direction, int steps, int speed)
	{
		// fadeIndex and active are not reset, so a new fade starts from the current coverage.
		this.frameStep = 1;
		this.delayCount = 1;
		this.delay = 1;

		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
		this.mode = mode;
		this.direction = direction;
		this.stepsLeft = steps;
		this.speed = speed;
		this.resetFrame();
	}

	/**
	 * Draw the fade object to final offscreen graphics context.
	 * @param g  graphics context.
	 * @param faderTile   tile used to hide image.
	 * @param red  combination/darkness colour R.
	 * @param green  combination/darkness colour G.
	 * @param blue  combination/darkness colour B.
	 */

	public final void draw(Graphics g, Image faderTile, int red, int green, int blue)
	{
		// fade in
		if (this.direction == 0)
		{
			// Coverage advances once per draw call, so fade speed follows the draw rate. Fading in
			// sets active only when fadeIndex reaches height; fading out clears it at 0.
			this.fadeIndex += speed;
			
			if (this.fadeIndex >= height)
			{
				this.fadeIndex = height;
				this.active = true;
			}
		}
		// fade out
		else if (this.direction == 1)
		{
			this.fadeIndex -= speed;
		
			if (this.fadeIndex <= 0)
			{
				this.fadeIndex = 0;
				this.active = false;
			}
		}

		// The tiles clip to each cell in turn; the caller's clip is put back afterwards.
		int clipX = g.getClipX(), clipY = g.getClipY(), clipW = g.getClipWidth(), clipH = g.getClipHeight();

		// A fixed 6 by 8 grid of 44-pixel cells from (-2,-2), covering 262 by 350 pixels
		// regardless of x and y.
		for (int ty = 0; ty < 8; ++ty)
		{
			for (int tx = 0; tx < 6; ++tx)
			{
				// Thirds of height choose the look. With height 300: above 200 is a solid fill,
				// 100 to 200 draws the tile's second 44-pixel row, and 1 to 99 draws its first
				// row.
				if (fadeIndex > height / 3 * 2)
				{
					g.setColor(red, green, blue);
					g.fillRect(this.x, this.y, this.width, this.height);
				}
				else if (fadeIndex > 0)
				{
					g.setClip(tx*44-2, ty*44-2, 44, 44);

					if (fadeIndex < height / 3)
					{
						g.drawImage(faderTile, tx*44-2, ty*44-2, Graphics.TOP | Graphics.LEFT);
					}
					else
					{
						g.drawImage(faderTile, tx*44-2, ty*44-44-2, Graphics.TOP | Graphics.LEFT);
					}
				}
			}
		}
		g.setClip(clipX, clipY, clipW, clipH);
	}

	private void resetFrame()
	{
		this.frameIndex = 0;
		this.finished = false;
	}

	private void nextFrame()
	{
		// frameIndex moves by frameStep every delay calls and wraps both ways within frameCount.
		if (this.delay > 0)
		{
			--this.delayCount;

			if (this.delayCount <= 0)
			{
				this.delayCount = this.delay;
				this.frameIndex += this.frameStep;

				if (this.frameIndex >= this.frameCount)
				{
					this.frameIndex = 0;
				}
				else if (this.frameIndex < 0)
				{
					this.frameIndex = this.frameCount - 1;
				}
			}
		}
	}

	/**
	 * Update logic method.
	 * @return 1 when the logic count of the fade runs out, otherwise 0.
	 */

	public final int update()
	{
		// stepsLeft 0 stops all updating; a negative count runs without ever finishing.
		if (!this.finished && this.stepsLeft != 0)
		{
			this.nextFrame();
		
			if (this.active)
			{
				// The count goes down only while fully faded in.
				if (this.stepsLeft > 0)
				{
					--this.stepsLeft;
					
					if (this.stepsLeft == 0)
					{
						// Only mode 0 sets finished; in either mode stepsLeft at 0 blocks further
						// counting, so 1 is returned once.
						if (this.mode == 0)
						{
							this.finished = true;
						}

						return 1;
					}
				}

				// An active fade that has not expired resets to frame 0 on every update.
				this.resetFrame();
			}
		}

		return 0;
	}
}
