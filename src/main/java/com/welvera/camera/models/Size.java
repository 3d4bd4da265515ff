package com.welvera.camera.models;

/**
 * Small abstraction class to hold size values
 */
public class Size
{
    private float width;
    private float height;

    /**
     * Dimensions are floats so that scaled results from getCameraSizeInLayout keep their
     * fractions.
     */
    public Size(float width, float height)
    {
        this.width = width;
        this.height = height;
    }

    public float getWidth()
    {
        return width;
    }

    public void setWidth(float width)
    {
        this.width = width;
    }

    public float getHeight()
    {
        return height;
    }

    /**
     * Takes an int unlike setWidth; the value is widened to float.
     */
    public void setHeight(int height)
    {
        this.height = height;
    }

    /**
     * Get the resulting size of the given source aspect size for the given layout size.
     *
     * @param src    The camera aspect size dimension.
     * @param layout The layout size where the src dimension should fit.
     * @return The new resulting size.
     */
    public static Size getCameraSizeInLayout(Size src, Size layout)
    {
        final float srcWidth = src.width;
        final float srcHeight = src.height;
        final float layoutWidth = layout.width;
        final float layoutHeight = layout.height;
        final float ratioSrc = srcWidth / srcHeight;
        final float ratioLayout = layoutWidth / layoutHeight;
        float ratio;
        // Fits src inside layout while keeping its aspect ratio. A wider source is limited by
        // width. Example: src 1920x1080 in layout 1000x1000 gives ratio 1000/1920, so the result
        // is 1000x562.5. A zero height in either size makes the ratios infinite or NaN.
        if (ratioSrc >= ratioLayout)
        {
            ratio = layoutWidth / srcWidth;
        }
        else
        {
            ratio = layoutHeight / srcHeight;
        }
        final float width = srcWidth * ratio;
        final float height = srcHeight * ratio;

        return new Size(width, height);
    }

    @Override
    public boolean equals(Object o)
    {
        // Compares exact float values, so sizes that differ by rounding are not equal. hashCode is
        // not overridden to match.
        if (o == null || !(o instanceof Size))
            return false;
        final Size other = (Size) o;
        return other.height == height &&
            other.width == width;
    }
}
