/*
 * Maps slash-separated paths onto the buckets and objects of the inherited storage client. Each
 * public operation normalizes the path and has ObjectPath.split fill a name part and a relative
 * part. The name part is resolved to a bucket id through a small cache, and that id goes to the
 * client's bucket or object call. The cache is two parallel lists filled from bucket listings and
 * bucket creation. The scratch builders are fields reused by every call, so all calls on one
 * instance share them.
 */
package RenvaVio;

class ObjectStore extends StorageClient {
    
    /**
     * Scratch buffer for normalizePath, overwritten on each call.
     */
    private XmlStringBuilder _path = new XmlStringBuilder();
    private TimeFormatter _time = new TimeFormatter();
    private XmlStringBuilder _tempStr = new XmlStringBuilder();
    /**
     * _index and _data are parallel lists: the entry at a position pairs a normalized bucket name
     * with the id stored for it, and both lists must change together.
     */
    private ReferenceList _data = new ReferenceList();
    private ReferenceList _index = new ReferenceList();

    public ObjectStore(Object config, Object key) {
        super(config, key);        
    }
    
    /**
     * Zero gives an empty string, and if formatting throws, the number is appended to the buffer
     * as text.
     */
    public String formatTime(long value) {
        _tempStr.clear();
        
        if (value == 0)
            return _tempStr.getText();
        
        try {
            _time.setTime(value);
            _time.format(_tempStr, "yyyy-MM-ddTHH:mm:ss.xxx'Z'");
        } catch (Exception e) {
            _tempStr.append(value);
        }
        
        return _tempStr.getText();
    }
    
    /**
     * Strips at most one leading and one trailing slash: /bucket/dir/ becomes bucket/dir, while
     * //a becomes /a.
     */
    private String normalizePath(String objName) {
        _path.set(objName);
        if (_path.startsWith("/"))
            _path.set(_path.substring(1));
        if (_path.endsWith("/"))
            _path.set(_path.substring(0, _path.length() - 1));
        return _path.getText();
    }
    
    /**
     * Empty paths and / itself are never cached. A name already present keeps its first data, so
     * later duplicates are dropped.
     */
    private void addEntry(String path, String data) {
        if (lengthOf(path) == 0 || (compareText("/", path) == 0))
            return;
    	    	
        String path2 = normalizePath(path);
        
        if (_index.indexOf(path2) < 0) {
            _index.add(path2);
            _data.add(data);
        }
    }
    
    /**
     * Removes from both lists at the same position so that names and ids stay aligned.
     */
    private void removeEntry(String path) {
        int r = _data.indexOf(path);
        if (r > -1) {
            _index.removeAt(r);
            _data.removeAt(r);
        }
    }
    
    /**
     * Returns false for an empty path or /, and on a hit writes the cached data into the caller's
     * builder.
     */
    private boolean findEntry(String path, XmlStringBuilder data) {
        if (lengthOf(path) == 0 || (compareText("/", path) == 0))
            return false;
        
        path = normalizePath(path);
        
        int r = _index.indexOf(path);

        if (r > -1) {
            data.set(_data.get(r));
            return true;
        }
        
        return false;
    }

    /**
     * Resolves a bucket name to its id and writes the id into data. A cache hit returns at once;
     * otherwise buckets are listed, and each one up to and including the match is cached. If none
     * matches, data is cleared and a ConnectorException with code 604 names the bucket.
     */
    private void resolveEntry(String path, XmlStringBuilder data) {
        XmlStringBuilder normalizedPath = new XmlStringBuilder();
        normalizedPath.set(normalizePath(path));
        if (findEntry(normalizedPath.getText(), data))
            return;
        
        XmlStringBuilder relPath = new XmlStringBuilder();
        
        XmlStringBuilder _objName = new XmlStringBuilder();
        ObjectPath.split(normalizedPath.getText(), _objName, relPath, true);        
        
        listBuckets();
        
        boolean found = false;
        
        for (int i = 0; i < getBuckets().size(); i++) {
            BucketInfo item = getBuckets().get(i);
            addEntry(item.getName(), item.getId());

            if (_objName.matches(item.getName())) {
                found = true;
                data.set(item.getId());
                break;
            }
        }
        
        if (!found) {
            data.clear();
            XmlStringBuilder builder = new XmlStringBuilder();
            builder.set("Bucket not found: ");
            builder.append(_objName.getText());
            throw new ConnectorException(604, builder.getText());
        }
    }
    
    public void remove(String objName) {
        XmlStringBuilder builder = new XmlStringBuilder();
        XmlStringBuilder relPath = new XmlStringBuilder();
        ObjectPath.split(normalizePath(objName), builder, relPath, true);

        // The same builder first holds the name part from the split, and resolveEntry then
        // overwrites it with the bucket id that deleteObject receives.
        resolveEntry(builder.getText(), builder);
        
        deleteObject(builder.getText(), relPath.getText());
    }

    public void move(String objName) {
        XmlStringBuilder builder = new XmlStringBuilder();
        XmlStringBuilder relPath = new XmlStringBuilder();
        ObjectPath.split(normalizePath(objName), builder, relPath, true);

        // Unlike remove, this passes the name part to getObject without resolving it to an id.
        getObject(builder.getText(), relPath.getText());
    }
    
    /**
     * Set to true only while deleteTree resolves its bucket, and reset in a finally block so that
     * an exception there still clears it.
     */
    public boolean inBatch = false;
    
    
    
    public void deleteTree(String objName, boolean onlyChildren) {
        XmlStringBuilder _objName = new XmlStringBuilder();
        XmlStringBuilder relPath = new XmlStringBuilder();
        ObjectPath.split(normalizePath(objName), _objName, relPath, true);
        
        // An empty name part only fetches the bucket list, and nothing below it is listed.
        if (_objName.length() == 0) {
            listBuckets();
        } else {
            try {
                inBatch = true;
                resolveEntry(_objName.getText(), _objName);
            } finally {
                inBatch = false;
            }                        

            // The / delimiter is set only when onlyChildren is false.
            if (!onlyChildren)
                setDelimiter("/");
            
            // The relative path becomes a listing prefix with a trailing slash; for example,
            // bucket/dir gives the prefix dir/.
            if (relPath.length() > 0) {
                if (!relPath.endsWith("/"))
                    relPath.append("/");
                setPrefix(relPath.getText());
            }

            // Listing repeats while the client reports a non-empty marker, so every page is
            // fetched. The finally block clears delimiter, prefix and marker so that later
            // listings on this client are not filtered.
            try {
                while (true) {
                    listObjects(_objName.getText());
                    if (lengthOf(getMarker()) <= 0)
                        break;
                }
            } finally {
                setDelimiter("");
                setPrefix("");
                setMarker("");
            }
        }
    }
    
    public void createFile(String objName) {
        XmlStringBuilder _objName = new XmlStringBuilder();
        XmlStringBuilder relPath = new XmlStringBuilder();
        ObjectPath.split(normalizePath(objName), _objName, relPath, true);
        
        // With no relative part, a bucket is created and its returned data is cached under the
        // name. Otherwise a trailing slash is ensured and an object is created in the resolved
        // bucket.
        if (relPath.length() == 0) {
            String data = createBucket(_objName.getText(), "");
            addEntry(_objName.getText(), data);
        } else {
            if (!relPath.endsWith("/"))
                relPath.append("/");
            resolveEntry(_objName.getText(), _objName);
            createObject(_objName.getText(), relPath.getText());
        }
    }
    
    public void deleteFile(String objName) {
        XmlStringBuilder _objName = new XmlStringBuilder();
        XmlStringBuilder relPath = new XmlStringBuilder();
        ObjectPath.split(normalizePath(objName), _objName, relPath, true);

        resolveEntry(_objName.getText(), _objName);
        
        // Deleting a bucket first pages through all uploads and walks them from last to first.
        // Uploads whose state is start are aborted and the rest are completed, and only then is
        // the bucket deleted and its cache entry dropped.
        if (relPath.length() == 0) {
            while (true) {
                listUploads(_objName.getText());
                if (lengthOf(getUploadMarker()) <= 0)
                    break;
            }
            
            UploadInfo item = null;
            for (int i = getUploads().size() - 1; i >= 0; i--) {
                item = getUploads().get(i);
                if (compareText("start", item.getState()) == 0)
                    abortUpload(item.getId());
                else
                    completeUpload(item.getId());
            }
            
            deleteBucket(_objName.getText());
            removeEntry(_objName.getText());
        } else {
            if (!relPath.endsWith("/"))
                relPath.append("/");
            deleteObject(_objName.getText(), relPath.getText());            
        }

    }
    
    public void createFolder(String objName, boolean ignoreExisting) {
        XmlStringBuilder _objName = new XmlStringBuilder();
        XmlStringBuilder relPath = new XmlStringBuilder();
        ObjectPath.split(normalizePath(objName), _objName, relPath, true);
        // Unless ignoreExisting is set, an existing item makes this throw ConnectorException 608.
        // The check uses the name part before it is resolved to an id.
        if (!ignoreExisting)
            if (objectExists(_objName.getText(), relPath.getText()))
                throw new ConnectorException(608, "Item with the same name already exists.");
        resolveEntry(_objName.getText(), _objName);
        createObject(_objName.getText(), relPath.getText());
    }
       
    
}
