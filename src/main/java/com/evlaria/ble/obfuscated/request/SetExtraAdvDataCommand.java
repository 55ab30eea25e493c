/*
 * Builds a four-byte request that turns extra advertising data on or off. setAdvDataEnabled stores
 * the flag, then writes the op code, module id, sub-command id and the flag byte into payload.
 * toJson reports the stored flag. Only setAdvDataEnabled assigns payload in this class, so it must
 * be called before sending.
 */
package com.evlaria.ble.obfuscated.request;

import com.evlaria.ble.util.Convertor;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.json.JSONException;
import org.json.JSONObject;

public class SetExtraAdvDataCommand
  extends BaseRequest
{
  private boolean advDataEnabled;
  
  private byte getOpCode()
  {
    return 2;
  }
  
  @Override
  public String getName()
  {
    return "SetExtraAdvData";
  }
  
  public byte getModuleId()
  {
    return 7;
  }
  
  public byte getSubCommandId()
  {
    return 8;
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
    // The response code is not inspected, so any reply sets acknowledged.
    acknowledged = true;
  }
  
  public void setAdvDataEnabled(boolean enabled)
  {
    advDataEnabled = enabled;
    byte opCode = getOpCode();
    byte moduleId = getModuleId();
    byte subCommandId = getSubCommandId();
    ByteBuffer buffer = ByteBuffer.allocate(4);
    buffer.order(ByteOrder.LITTLE_ENDIAN);
    buffer.put(0, opCode);
    buffer.put(1, moduleId);
    buffer.put(2, subCommandId);
    // The boolean is turned into the single value byte by Convertor.byteFromBoolean.
    buffer.put(3, Convertor.byteFromBoolean(advDataEnabled));
    payload = buffer.array();
  }
  
  @Override
  public JSONObject toJson()
  {
    JSONObject object = new JSONObject();
    try
    {
      // The JSON key differs from the field name. Before the setter runs, this reports false, the
      // field's default.
      object.put("advDataState", advDataEnabled);
    }
    catch (JSONException e)
    {
      e.printStackTrace();
    }
    return object;
  }
}
