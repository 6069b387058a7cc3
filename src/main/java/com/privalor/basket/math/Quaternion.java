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
		// The axis is scaled to unit length, for example an axis of (0,0,2) gives a factor of 0.5.
		float normalizeFactor = 1f / MathUtil.sqrt(lengthSq);
                
        // A unit quaternion turns by the angle with the cos and sin of half of it.
        this.real    = MathUtil.cos(angle / 2);
		float sinHalf = MathUtil.sin(angle / 2);
		this.imagX = axisX * normalizeFactor * sinHalf;
        this.imagY = axisY * normalizeFactor * sinHalf;
        this.imagZ = axisZ * normalizeFactor * sinHalf;
	}

	/**
	 * Writes this quaternion into the supplied matrix.
	 * 
	 * @param matrix
	 */
	public final void writeToMatrix(Matrix matrix) {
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
