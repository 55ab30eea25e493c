package com.evlaria.ble.obfuscated.request;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * A set command with no class of its own: prefix 2, module id, setting id, then the setting's
 * bytes, like the SetClockState and SetActivityType commands.
 */
public class SetSettingCommand extends AbstractCommand {
    private final String name;

    public SetSettingCommand(String name, int moduleId, int settingId, byte... value) {
        this.name = name;
        ByteBuffer buffer = ByteBuffer.allocate(3 + value.length).order(ByteOrder.LITTLE_ENDIAN);
        buffer.put((byte) 2).put((byte) moduleId).put((byte) settingId).put(value);
        payload = buffer.array();
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getUuid() {
        return "3dda0002-957f-7d4a-34a6-74696673696d";
    }

    @Override
    public int getTimeout() {
        return 0;
    }
}
