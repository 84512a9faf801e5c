package app.bluetooth.listener;

import listeners.CharacteristicListener;

/**
 * BleScanner's name for CharacteristicListener.
 */
public interface CharacteristicValueChangedListener extends CharacteristicListener {
}
