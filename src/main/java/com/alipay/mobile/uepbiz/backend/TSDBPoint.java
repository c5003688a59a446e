/*
 * Carries one state entry (uid, name, namespace hash and State) as a record that the aptsdb store
 * writes and reads through Sliceable. writeToSlice writes uid, name and namespace hash, then a
 * record-type ordinal and a type-specific body made of class names and JSON strings. SLICE_CREATOR
 * reads the fields back in that same order, resolves the class names with UEPUtils.forName and
 * rebuilds a ValueState, ListState or MapState. Only the namespace's hashCode is kept, so points
 * are matched to namespaces by hash alone. Writer and reader must stay in step field for field,
 * since the reader reads purely by position.
 */
package com.alipay.mobile.uepbiz.backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.parser.Feature;
import com.alipay.mobile.aptsdb.Slice;
import com.alipay.mobile.aptsdb.Sliceable;
import com.alipay.mobile.common.logging.api.LoggerFactory;
import com.alipay.mobile.framework.MpaasClassInfo;
import com.alipay.mobile.uep.framework.state.ListState;
import com.alipay.mobile.uep.framework.state.MapState;
import com.alipay.mobile.uep.framework.state.Namespace;
import com.alipay.mobile.uep.framework.state.State;
import com.alipay.mobile.uep.framework.state.ValueState;
import com.alipay.mobile.uep.utils.UEPUtils;

import java.util.List;
import java.util.Map;

@MpaasClassInfo(ExportJarName = "unknown", Level = "base-component", Product = ":android-phone-wallet-uep")
public class TSDBPoint implements Sliceable {
    /**
     * Holds the namespace's hashCode rather than the Namespace, and TSDBStateBackend's filters
     * compare it against namespace.hashCode().
     */
    private int namespaceHash;
    private String uid;
    private String name;
    private State state;

    public final int getNamespaceHash() {
        return namespaceHash;
    }

    /**
     * The namespace must be non-null, since its hashCode is read at once.
     */
    public final void setNamespace(Namespace namespace) {
        this.namespaceHash = namespace.hashCode();
    }

    public final String getUid() {
        return uid;
    }

    public final void setUid(String uid) {
        this.uid = uid;
    }

    public final String getName() {
        return name;
    }

    public final void setName(String name) {
        this.name = name;
    }

    public final State getState() {
        return state;
    }

    public final void setState(State state) {
        this.state = state;
    }

    @Override
    public String toString() {
        return "TSDBPoint{" +
                "namespace=" + namespaceHash +
                ", uid='" + uid + '\'' +
                ", name='" + name + '\'' +
                ", state=" + state +
                '}';
    }

    @Override
    public void writeToSlice(Slice out) {
        out.writeString(uid);
        out.writeString(name);
        out.writeInt(namespaceHash);
        // The branches are tested in this order. A null state, or one of none of the three types,
        // gets nothing written after the namespace hash.
        if (state instanceof ValueState) {
            // The ordinal, not the string value, is written, and the reader indexes
            // RecordType.values() with it. Reordering or inserting constants would change how
            // stored records decode.
            out.writeInt(RecordType.RecordTypeValue.ordinal());
            ValueState valueState = (ValueState) state;
            // The class name lets the reader load the same class before parsing the JSON.
            out.writeString(valueState.getType().getName());
            out.writeString(JSON.toJSONString(valueState.value()));
        } else if (state instanceof ListState) {
            out.writeInt(RecordType.RecordTypeList.ordinal());
            ListState listState = (ListState) state;
            out.writeString(listState.getType().getName());
            List l = listState.list();
            // The count precedes the elements so the reader knows how many strings to read. Each
            // element is its own JSON string.
            out.writeInt(l.size());
            for (Object v : l) {
                out.writeString(JSONArray.toJSONString(v));
            }
        } else if (state instanceof MapState) {
            out.writeInt(RecordType.RecordTypeMap.ordinal());
            MapState mapState = (MapState) state;
            out.writeString(mapState.getKeyType().getName());
            out.writeString(mapState.getValueType().getName());
            Map m = mapState.map();
            out.writeInt(m.size());
            // Each entry is a key JSON string followed by a value JSON string, preceded by the
            // entry count, matching the reader's loop.
            for (Object k : m.keySet()) {
                out.writeString(JSON.toJSONString(k));
                out.writeString(JSON.toJSONString(m.get(k)));
            }
        }
    }

    @MpaasClassInfo(ExportJarName = "unknown", Level = "base-component", Product = ":android-phone-wallet-uep")
    private enum RecordType {
        RecordTypeNone("none"),
        RecordTypeValue("value"),
        RecordTypeList("list"),
        RecordTypeMap("map");

        private String value;

        RecordType(String value) {
            this.value = value;
        }

        public final String value() {
            return value;
        }
    }

    /**
     * Rebuilds a TSDBPoint from a slice laid out by writeToSlice.
     */
    public static final Creator<TSDBPoint> SLICE_CREATOR = new Creator<TSDBPoint>() {

        public final Object createFromSlice(Slice slice) {
            return parseSlice(slice);
        }

        private TSDBPoint parseSlice(Slice slice) {
            TSDBPoint point = new TSDBPoint();
            point.uid = slice.readString();
            point.name = slice.readString();
            point.namespaceHash = slice.readInt();
            // An ordinal outside 0 to 3 throws ArrayIndexOutOfBoundsException. Ordinal 0 matches
            // no branch and leaves the state null.
            RecordType recordType = RecordType.values()[slice.readInt()];
            if (recordType == RecordType.RecordTypeValue) {
                String valueType = slice.readString();
                String value = slice.readString();
                // If the class no longer resolves, the state stays null, but the JSON string has
                // already been read, so the slice position stays correct.
                Class clazz = UEPUtils.forName(valueType);
                ValueState valueState = null;
                if (clazz != null) {
                    valueState = new ValueState(clazz);
                }
                if (valueState != null) {
                    try {
                        // SupportNonPublicField lets fastjson fill non-public fields. A parse
                        // failure is logged and leaves the ValueState without that update instead
                        // of failing the whole point.
                        valueState.update(JSON.parseObject(value, clazz, Feature.SupportNonPublicField));
                    } catch (Throwable t) {
                        LoggerFactory.getTraceLogger().warn("TSDBPoint.CREATOR", t);
                    }
                }
                point.state = valueState;
            } else if (recordType == RecordType.RecordTypeList) {
                String valueType = slice.readString();
                int valueSize = slice.readInt();
                Class clazz = UEPUtils.forName(valueType);
                ListState listState = null;
                if (clazz != null) {
                    listState = new ListState(clazz);
                }
                // Elements are read even when listState is null so the slice moves past all of
                // them. A failing element is logged and skipped, so the rebuilt list can be
                // shorter than valueSize.
                for (int i = 0; i < valueSize; i++) {
                    String value = slice.readString();
                    if (listState != null) {
                        try {
                            listState.add(JSON.parseObject(value, clazz, Feature.SupportNonPublicField));
                        } catch (Throwable t) {
                            LoggerFactory.getTraceLogger().warn("TSDBPoint.CREATOR", t);
                        }
                    }
                }
                point.state = listState;
            } else if (recordType == RecordType.RecordTypeMap) {
                String keyType = slice.readString();
                String valueType = slice.readString();
                int valueSize = slice.readInt();
                Class keyClazz = UEPUtils.forName(keyType);
                Class valueClazz = UEPUtils.forName(valueType);
                MapState mapState = null;
                // Both classes must resolve. Otherwise every entry is still read and discarded,
                // and the state ends up null.
                if (keyClazz != null && valueClazz != null) {
                    mapState = new MapState(keyClazz, valueClazz);
                }
                for (int i = 0; i < valueSize; i++) {
                    String key = slice.readString();
                    String value = slice.readString();
                    if (mapState != null) {
                        try {
                            mapState.put(JSON.parseObject(key, keyClazz, Feature.SupportNonPublicField),
                                    JSON.parseObject(value, valueClazz, Feature.SupportNonPublicField));
                        } catch (Throwable t) {
                            LoggerFactory.getTraceLogger().warn("TSDBPoint.CREATOR", t);
                        }
                    }
                }
                point.state = mapState;
            }
            // Rebuilt states are marked persistent, as MemoryStateBackend.addState does for the
            // states it stores.
            if (point.getState() != null) {
                point.getState().setPersistent(true);
            }
            return point;
        }
    };
}
