/*
 * Encodes custom-mode settings into a byte payload whose layout depends on the settings' type, and
 * reports those settings as JSON. setCustomMode stores the settings, switches on getType(), casts
 * the settings to the matching subclass and calls one encode method. Every layout begins with the
 * op code, module id, type id and second-action id. Each type except the tracker then adds its own
 * bytes. The cast relies on getType() matching the runtime class, and a mismatch throws
 * ClassCastException.
 */
package com.evlaria.ble.obfuscated.request;

import com.evlaria.ble.setting.custommode.BoltAutoCustomModeSettings;
import com.evlaria.ble.setting.custommode.BoltIterateCustomModeSettings;
import com.evlaria.ble.setting.custommode.BoltLevelCustomModeSettings;
import com.evlaria.ble.setting.custommode.CustomModeSettings;
import com.evlaria.ble.setting.custommode.HIDKeyboardCustomModeSettings;
import com.evlaria.ble.setting.custommode.HIDMediaCustomModeSettings;
import com.evlaria.ble.setting.custommode.TrackerCustomModeSettings;
import com.evlaria.ble.util.Convertor;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.json.JSONException;
import org.json.JSONObject;

public class SetCustomModeCommand
  extends BaseRequest
{
  /**
   * Kept only for toJson. It stays null until setCustomMode runs, and calling toString on it then
   * throws NullPointerException, which the JSONException catch does not handle.
   */
  private CustomModeSettings settings;
  
  private void encodeBoltAuto(BoltAutoCustomModeSettings modeSettings)
  {
    // Six bytes: the four common bytes, then the modifier id, then the reversed flag as one byte.
    ByteBuffer buffer = ByteBuffer.allocate(6);
    buffer.order(ByteOrder.LITTLE_ENDIAN);
    buffer.put(0, getOpCode());
    buffer.put(1, getModuleId());
    buffer.put(2, modeSettings.getType().getId());
    buffer.put(3, modeSettings.getSecondAction().getId());
    buffer.put(4, modeSettings.getModifier().getId());
    buffer.put(5, Convertor.byteFromBoolean(modeSettings.isReversed()));
    payload = buffer.array();
  }
  
  private void encodeBoltIterate(BoltIterateCustomModeSettings modeSettings)
  {
    // Eight bytes: the auto layout, then level at index 6 and step at index 7. Each of these goes
    // through Convertor.unsignedByteFromShort so a short value fits one byte.
    ByteBuffer buffer = ByteBuffer.allocate(8);
    buffer.order(ByteOrder.LITTLE_ENDIAN);
    buffer.put(0, getOpCode());
    buffer.put(1, getModuleId());
    buffer.put(2, modeSettings.getType().getId());
    buffer.put(3, modeSettings.getSecondAction().getId());
    buffer.put(4, modeSettings.getModifier().getId());
    buffer.put(5, Convertor.byteFromBoolean(modeSettings.isReversed()));
    buffer.put(6, Convertor.unsignedByteFromShort(modeSettings.getLevel()));
    buffer.put(7, Convertor.unsignedByteFromShort(modeSettings.getStep()));
    payload = buffer.array();
  }
  
  private void encodeBoltLevel(BoltLevelCustomModeSettings modeSettings)
  {
    // Seven bytes: the auto layout with the level added at index 6, and no step byte.
    ByteBuffer buffer = ByteBuffer.allocate(7);
    buffer.order(ByteOrder.LITTLE_ENDIAN);
    buffer.put(0, getOpCode());
    buffer.put(1, getModuleId());
    buffer.put(2, modeSettings.getType().getId());
    buffer.put(3, modeSettings.getSecondAction().getId());
    buffer.put(4, modeSettings.getModifier().getId());
    buffer.put(5, Convertor.byteFromBoolean(modeSettings.isReversed()));
    buffer.put(6, Convertor.unsignedByteFromShort(modeSettings.getLevel()));
    payload = buffer.array();
  }
  
  private void encodeHidKeyboard(HIDKeyboardCustomModeSettings modeSettings)
  {
    // Seven bytes: after the modifier, the key id goes at index 5 and the enabled flag at index 6,
    // where the bolt layouts put the reversed flag.
    ByteBuffer buffer = ByteBuffer.allocate(7);
    buffer.order(ByteOrder.LITTLE_ENDIAN);
    buffer.put(0, getOpCode());
    buffer.put(1, getModuleId());
    buffer.put(2, modeSettings.getType().getId());
    buffer.put(3, modeSettings.getSecondAction().getId());
    buffer.put(4, modeSettings.getModifier().getId());
    buffer.put(5, modeSettings.getKey().getId());
    buffer.put(6, Convertor.byteFromBoolean(modeSettings.isEnabled()));
    payload = buffer.array();
  }
  
  private void encodeHidMedia(HIDMediaCustomModeSettings modeSettings)
  {
    ByteBuffer buffer = ByteBuffer.allocate(8);
    buffer.order(ByteOrder.LITTLE_ENDIAN);
    buffer.put(0, getOpCode());
    buffer.put(1, getModuleId());
    buffer.put(2, modeSettings.getType().getId());
    buffer.put(3, modeSettings.getSecondAction().getId());
    buffer.put(4, modeSettings.getModifier().getId());
    buffer.put(5, modeSettings.getKey().getId());
    // A fixed zero at index 6 pushes the enabled flag to index 7, so the media layout is one byte
    // longer than the keyboard layout.
    buffer.put(6, (byte)0);
    buffer.put(7, Convertor.byteFromBoolean(modeSettings.isEnabled()));
    payload = buffer.array();
  }
  
  private void encodeTracker(TrackerCustomModeSettings modeSettings)
  {
    // No byte order is set here; only single bytes are written
    ByteBuffer buffer = ByteBuffer.allocate(4);
    buffer.put(0, getOpCode());
    buffer.put(1, getModuleId());
    buffer.put(2, modeSettings.getType().getId());
    // The tracker payload carries only the four common bytes and no type-specific fields.
    buffer.put(3, modeSettings.getSecondAction().getId());
    payload = buffer.array();
  }
  
  @Override
  public String getName()
  {
    return "setCustomMode";
  }
  
  public byte getModuleId()
  {
    return 11;
  }
  
  private byte getOpCode()
  {
    return 2;
  }
  
  @Override
  public int getTimeout()
  {
    return 0;
  }
  
  @Override
  public String getUuid()
  {
    return "3dda0002-957f-7d4a-34a6-74696673696d";
  }
  
  @Override
  public void onResponse(int responseCode)
  {
    // Any response code counts as acknowledgement.
    acknowledged = true;
  }
  
  public void setCustomMode(CustomModeSettings customModeSettings)
  {
    settings = customModeSettings;
    // Each case casts the settings to the subclass that the type implies before encoding.
    switch (customModeSettings.getType())
    {
    // For any type not listed, payload is left as it was, which may be empty or from an earlier
    // call, while settings still changes. toJson can then report settings that do not match the
    // bytes.
    default: 
      return;
    case TRACKER: 
      encodeTracker((TrackerCustomModeSettings)customModeSettings);
      return;
    case HID_KEYBOARD: 
      encodeHidKeyboard((HIDKeyboardCustomModeSettings)customModeSettings);
      return;
    case HID_MEDIA: 
      encodeHidMedia((HIDMediaCustomModeSettings)customModeSettings);
      return;
    case BOLT_AUTO: 
      encodeBoltAuto((BoltAutoCustomModeSettings)customModeSettings);
      return;
    case BOLT_LEVEL: 
      encodeBoltLevel((BoltLevelCustomModeSettings)customModeSettings);
      return;
    case BOLT_ITERATE: 
      encodeBoltIterate((BoltIterateCustomModeSettings)customModeSettings);
      return;
    }
  }
  
  @Override
  public JSONObject toJson()
  {
    JSONObject object = new JSONObject();
    try
    {
      // The settings are reported as their toString text, not as structured fields.
      object.put("customMode", settings.toString());
    }
    catch (JSONException e)
    {
      e.printStackTrace();
    }
    return object;
  }
}
