/*
 * Builds a four-byte request that sets a clock state and reports that state as JSON. setClockState
 * stores the state and assigns payload, and it is the only place in this class that does so, so it
 * must be called before the request is sent.
 */
package com.evlaria.ble.obfuscated.request;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.json.JSONException;
import org.json.JSONObject;

public class SetClockStateCommand
  extends BaseRequest
{
  public byte clockState;
  
  @Override
  public String getName()
  {
    return "setClockState";
  }
  
  public byte getModuleId()
  {
    return 7;
  }
  
  public byte getSubCommandId()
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
    // The response code is ignored, so any reply marks the request acknowledged.
    acknowledged = true;
  }
  
  public void setClockState(byte state)
  {
    clockState = state;
    byte moduleId = getModuleId();
    byte subCommandId = getSubCommandId();
    // Payload: op code, module id, sub-command id, clock state
    ByteBuffer buffer = ByteBuffer.allocate(4);
    buffer.order(ByteOrder.LITTLE_ENDIAN);
    // Unlike the other two values, the op code is written as a literal here rather than through a
    // getter.
    buffer.put(0, (byte)2);
    buffer.put(1, moduleId);
    buffer.put(2, subCommandId);
    buffer.put(3, clockState);
    payload = buffer.array();
  }
  
  @Override
  public JSONObject toJson()
  {
    JSONObject object = new JSONObject();
    try
    {
      // The byte is widened to an int, so a state of -1 is stored as -1, not 255.
      object.put("clockState", clockState);
    }
    catch (JSONException e)
    {
      e.printStackTrace();
    }
    return object;
  }
}
