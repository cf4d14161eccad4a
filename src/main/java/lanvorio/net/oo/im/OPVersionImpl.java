/*
 * Holds a four-part version number read as four bytes and checks whether it is at least as new as
 * another version.
 */
package lanvorio.net.oo.im;

import java.io.DataInputStream;
import java.io.IOException;

import lanvorio.net.oo.OPVersion;

public class OPVersionImpl implements OPVersion {

	private int reserve;
	private int major;
	private int minor;
	private int revisor;

	/** 重要 */
	public int getMajor() {
		return major;
	}

	public void setMajor(int major) {
		this.major = major;
	}

	/** 次要 */
	public int getMinor() {
		return minor;
	}

	public void setMinor(int minor) {
		this.minor = minor;
	}

	/** 预留 */
	public int getReserve() {
		return reserve;
	}

	public void setReserve(int reserve) {
		this.reserve = reserve;
	}

	/** 修正 */
	public int getRevisor() {
		return revisor;
	}

	public void setRevisor(int revisor) {
		this.revisor = revisor;
	}

	/** 兼容性判断 */
	public boolean isCompatibility(OPVersion cver) {
		// Compares major, then minor, then revisor, and ignores reserve; true means this version
		// is equal or newer, e.g. 1.2.3 against 1.1.9 is true and against 1.2.5 false.
		if (major > cver.getMajor()) {
			return true;
		} else if (major == cver.getMajor()) {
			if (minor > cver.getMinor()) {
				return true;
			} else if (minor == cver.getMinor()) {
				if (revisor >= cver.getRevisor()) {
					return true;
				} else {
					return false;
				}
			}else{
				return false;
			}
		}
		return false;
	}

	public void read(DataInputStream in) throws IOException {
		// readByte is signed, so bytes 128 to 255 are stored as -128 to -1.
		reserve = in.readByte();
		major = in.readByte();
		minor = in.readByte();
		revisor = in.readByte();
	}

	@Override
	public String toString() {
		return reserve + "." + major + "." + minor + "." + revisor;
	}
}
