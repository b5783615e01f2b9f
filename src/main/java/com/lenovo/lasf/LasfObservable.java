/*
 * Observable that marks itself changed first, so each call with data reaches its observers.
 */
package com.lenovo.lasf;

import java.util.Observable;

public class LasfObservable extends Observable {
	@Override
	public void notifyObservers(Object data) {
		setChanged();
		super.notifyObservers(data);
	}
}
