package com.baidu.simeji.dictionary.sessionlog.json;

import com.baidu.simeji.dictionary.log.InputRecord;

/**
 * A record that changes a pick: written as its SessionRecord with the pick it changes (info) as
 * "pickup".
 */
public final class DeleteRecord extends SessionRecord {
    public InputRecord info;

    @Override
    public final String toString() {
        String record = super.toString();
        if (info == null) {
            return record;
        }
        // InputRecord writes its fields without the opening brace, ending with "}" or a comma.
        String pickup = info.toString();
        if (pickup.endsWith("}") || pickup.endsWith(",")) {
            pickup = pickup.substring(0, pickup.length() - 1);
        }
        return record.substring(0, record.length() - 1) + ",\"pickup\":{" + pickup + "}}";
    }
}
