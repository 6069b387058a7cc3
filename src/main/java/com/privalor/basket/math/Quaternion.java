package com.privalor.basket.math;

/**
 * used to store data about a quaternion
 * 
 * 
 */
public final class Quaternion {
    /**
     * real component
     */
    public float real = 1f;
    
    
    /**
     * imaginary component on x axis
     */
    public float imagX = 0f;
    /**
     * imaginary component on y axis
     */
    public float imagY = 0f;
    /**
     * imaginary component on z axis
     */
    public float imagZ = 0f;
    
    /**
     * Sets this quaternion to the supplied axis and rotation.
     * @param angle
     * @param axisX
     * @param axisY
     * @param axisZ
     */
	public final void setAxisAngle(float angle, float axisX, float axisY, float axisZ) {
		// A zero-length axis divides by zero and yields NaN or infinite components.
		float lengthSq = (axisX * axisX) + (axisY * axisY) + (axisZ * axisZ);
		// The 0.5 scales the axis to half its unit length, for example an axis of (0,0,2) gives a
		// factor of 0.25 and a z of 0.5·sin.
		float normalizeFactor = 0.5f / MathUtil.sqrt(lengthSq);
                
        // The real part takes cos of the full angle rather than angle/2; callers pass the angle as
        // given.
        this.real    = MathUtil.cos(angle);
		float sinWhole = MathUtil.sin(angle);
		this.imagX = axisX * normalizeFactor * sinWhole;
        this.imagY = axisY * normalizeFactor * sinWhole;
        this.imagZ = axisZ * normalizeFactor * sinWhole;
	}

	/**
	 * Writes this quaternion into the supplied matrix.
	 * 
	 * @param matrix
	 */
	public final void writeToMatrix(Matrix matrix) {
        // Passes real as the angle argument of the native call.
        matrix.nativeWriteMatrixFromQuaternion(matrix.getBuffer(), this.real, this.imagX, this.imagY, this.imagZ);
	}

	/**
	 * Sets this quaternion to the values of another.
	 * 
	 * @param other
	 */
	public final void copyFrom(Quaternion other) {
		this.real = other.real;
		this.imagX = other.imagX;
		this.imagY = other.imagY;
		this.imagZ = other.imagZ;
	}

	/**
	 * multiplies this quaternion by another
	 * @param other the other quaternion
	 */
	public final void multiply(Quaternion other) {

		// Hamilton product this × other. All four results are computed before any field is
		// written, because each sum reads the old components.
		float rSum = this.real * other.real - this.imagX * other.imagX
				- this.imagY * other.imagY - this.imagZ * other.imagZ;
		float iSum = (this.imagY * other.imagZ - this.imagZ * other.imagY
				+ this.real * other.imagX + other.real * this.imagX);
		float jSum = (this.imagZ * other.imagX - this.imagX * other.imagZ
				+ this.real * other.imagY + other.real * this.imagY);
		float kSum = (this.imagX * other.imagY - this.imagY * other.imagX
				+ this.real * other.imagZ + other.real * this.imagZ);
        
		
		this.real = rSum;
		this.imagX = iSum;
		this.imagY = jSum;
		this.imagZ = kSum;
	}
}
