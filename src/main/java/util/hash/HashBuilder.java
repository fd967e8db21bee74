package util.hash;

/**
 * Builds a hash.
 */
public final class HashBuilder
{
	private int hash;

	public HashBuilder()
	{
		// Each put computes 31 * hash + value, so order matters. Example: putInt(2) gives 31*1+2 =
		// 33, then putInt(3) gives 31*33+3 = 1026. Overflow wraps silently.
		hash = 1;
	} //HashBuilder()


	/**
	 * Combines the given hash with the folded bits of the long and returns
	 * the result.
	 * @param l the long to add.
	 * @return the resulting hash.
	 */
	public static int hashLong(int originalHash, long l)
	{
		// XORs the high and low 32 bits together, so both halves affect the result.
		return combine(originalHash, (int) (l ^ (l >>> 32)));
	} //hashLong(int, long)


	/**
	 * Combines the given hash with the bits of the double and returns the
	 * result.
	 * @param d the double to hash.
	 * @return the new hash.
	 */
	public static int hashDouble(int originalHash, double d)
	{
		// doubleToLongBits maps every NaN to one value but keeps 0.0 and -0.0 distinct.
		return hashLong(originalHash, Double.doubleToLongBits(d));
	} //hashDouble(int, double)


	public static int combine(int originalHash, int i)
	{
		return 31 * originalHash + i;
	} //combine(int, int)


	/**
	 * Adds an int to the hash.
	 * @param i the value to add to the hash.
	 * @return this
	 */
	public final HashBuilder putInt(int i)
	{
		hash = combine(hash, i);
		return this;
	} //putInt(int)


	/**
	 * Adds a double to the hash.
	 * @param d the double.
	 * @return this.
	 */
	public final HashBuilder putDouble(double d)
	{
		hash = hashDouble(hash, d);
		return this;
	} //putDouble(double)


	/**
	 * Returns current hash.
	 * @return the hash.
	 */
	@Override
	public final int hashCode()
	{
		return hash;
	} //hashCode()
} //class HashBuilder
