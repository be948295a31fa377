/*
 * Keeps string settings in a Hashtable backed by a record store in which each record holds one
 * "key|value" pair. The constructor loads every record into the map. get and put touch only the
 * map, and nothing reaches the device until save rewrites the whole store from it.
 */
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

final class RecordSettingsStore {
    
    
    private String storeName;
    private Hashtable entries;
    
    public RecordSettingsStore(String name) throws RecordStoreException {
        
        this.storeName = name;
        this.entries = new Hashtable();
        // openRecordStore is called with true, so a missing store is created empty. Any store
        // error makes the constructor throw.
        this.load();
    }
    
    public final String get(String name) {
        return (String)this.entries.get(name);
    }
    
    public final void put(String key, String value) {
        
        // Hashtable rejects null values, so null is stored as the empty string and a later get
        // returns "" rather than null.
        if(value == null)
            value = "";
        
        this.entries.put(key, value);
    }
    
    private void load() throws RecordStoreException {
        
        RecordStore settingsStore = null;
        RecordEnumeration iterator = null;
        
        try {
            
            settingsStore = RecordStore.openRecordStore(this.storeName, true);
            iterator = settingsStore.enumerateRecords(null, null, false);
            
            while(iterator.hasNextElement()) {
                
                // load a record
                byte[] raw = iterator.nextRecord();
                // The bytes are decoded with the default encoding, matching getBytes in save.
                String str = new String(raw);
                
                // look for a name|value pair
                int split = str.indexOf('|');
                
                // Every record must contain a '|'. The first one splits the record, so a value may
                // contain '|' but a key may not: "lastcookie|a|b" gives key "lastcookie" and value
                // "a|b".
                this.put(str.substring(0, split), str.substring(split + 1));
            }
            
        } finally {
            
            
            // The enumeration and the store are released even when reading fails.
            if(iterator != null)
                iterator.destroy();
            
            if(settingsStore != null)
                settingsStore.closeRecordStore();
            
        }
    }
    
    public final void save() throws RecordStoreException {
        
        RecordStore settingsStore = null;
        RecordEnumeration iterator = null;
        
        try {
            settingsStore = RecordStore.openRecordStore(this.storeName, true);
            
            
            // delete all the old records
            iterator = settingsStore.enumerateRecords(null, null, false);
            
            // Every old record is removed before writing, so a key never gets two records. If
            // addRecord fails partway, the store holds only the entries written so far.
            while(iterator.hasNextElement()) {
                
                int id = iterator.nextRecordId();
                settingsStore.deleteRecord(id);            }
            
            
            // create a new record for each entry
            
            Enumeration keyIterator = this.entries.keys();
            while(keyIterator.hasMoreElements()) {
                
                String key = (String)keyIterator.nextElement();
                String value = this.get(key);
                
                String data = key + "|" + value;
                
                byte[] raw = data.getBytes();
                settingsStore.addRecord(raw, 0, raw.length);
            }
            
        } finally {
            
            if(iterator != null)
                iterator.destroy();
            
            if(settingsStore != null)
                settingsStore.closeRecordStore();
        }
    }
}
