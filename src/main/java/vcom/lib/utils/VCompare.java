/*
 * Wraps a key so equals can match it against a GeralVO's integer key or against a String.
 */
package vcom.lib.utils;

import vcom.lib.dados.vo.GeralVO;

public class VCompare {

	private Object mKeyValue;

	public VCompare() {
		super();
	}

	public static VCompare newInstance(Object keyValue) {
		VCompare f = new VCompare();
		f.setKeyValue(keyValue);
		return f;
	}

	@Override
	public boolean equals(Object o) {
		boolean b = false;
		if (o instanceof GeralVO) {
			// The key is cast to int, so it must be an Integer here; any other argument type
			// compares as false.
			b = (((GeralVO) o).getKeyValue() == (int) mKeyValue);
		} else {
			if (o instanceof String) {
				b = mKeyValue.equals(o);
			}
		}
		return b;
	}

	public Object getKeyValue() {
		return mKeyValue;
	}

	public void setKeyValue(Object keyValue) {
		mKeyValue = keyValue;
	}

}
