/*
 * Keeps two byte arrays exactly as passed, returned through getFirst and getSecond.
 */
package qrcode;

final class ByteArrayPair
{
	final private byte[] first;
	final private byte[] second;
	
	ByteArrayPair(byte[] a,byte[] b) {
		first=a;
		second=b;
		}
	public final byte[] getFirst() {
		return first;
		}
	public final byte[] getSecond() {
		return second;
		}
	}
