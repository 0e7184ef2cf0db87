/*
 * Keeps XML transform settings and progress state for a component that registers itself as its own
 * event handler on every reset. Named configuration properties are read or written through
 * getConfigProperty. Setting "Transform" splits TransformOptions into a package, an output element
 * name and an xpath, then runs an XmlTransformer on the given text and returns its result. Log
 * messages pass only at or below logLevel. Progress callbacks update the stored position and range
 * before calling writeProgress, and both writeLog and writeProgress do nothing in this class.
 */
package RenvaVio;

class TransformSettings extends XmlComponent implements TransformEvents {
    protected boolean preserveWhitespace;
    protected boolean normalizeLineEndings;
    protected boolean readFromProgressEvent;
    protected boolean transformEnabled;
    protected boolean writeToProgressEvent;
    protected boolean validationEnabled;
    /**
     * Threshold compared in setStringAt; reset sets it to 1.
     */
    protected int logLevel;
    protected long position;
    protected int currentProgress;
    /**
     * minProgress and maxProgress hold the current progress range, set by setDateTime and read
     * back by getPosition and getCount.
     */
    protected int minProgress;
    protected int maxProgress;

    public TransformSettings(Object context, Object parent) {
        super(context, parent);
        try {
            // Any ConnectorException from reset is swallowed, so construction does not fail on it.
            reset();
        } catch (ConnectorException ignored) {
        }
    }

    public void writeLog(String message) {
    }

    public void writeProgress(long currentPos, int percent, int total, boolean[] canceled) {
    }

    public void setPreserveWhitespace(boolean newValue) {
        preserveWhitespace = newValue;
    }

    public boolean getPreserveWhitespace() {
        return preserveWhitespace;
    }

    public void setNormalizeLineEndings(boolean newValue) {
        normalizeLineEndings = newValue;
    }

    public boolean getNormalizeLineEndings() {
        return normalizeLineEndings;
    }

    public void setReadFromProgressEvent(boolean newValue) {
        readFromProgressEvent = newValue;
    }

    /**
     * Reports readFromProgressEvent, the flag that setReadFromProgressEvent writes and the
     * ReadFromProgressEvent property reads through here.
     */
    @Override
    public boolean isNull() {
        return readFromProgressEvent;
    }

    public void setWriteToProgressEvent(boolean newValue) {
        writeToProgressEvent = newValue;
    }

    /**
     * Reports writeToProgressEvent, the flag that setWriteToProgressEvent writes.
     */
    @Override
    public boolean isEof() {
        return writeToProgressEvent;
    }

    /**
     * Reads the transformEnabled flag that setNull writes.
     */
    @Override
    public boolean isOpen() {
        return transformEnabled;
    }

    @Override
    public void setNull(boolean newValue) {
        transformEnabled = newValue;
    }

    /**
     * Reads the validationEnabled flag that setEof writes.
     */
    @Override
    public boolean isClosed() {
        return validationEnabled;
    }

    @Override
    public void setEof(boolean newValue) {
        validationEnabled = newValue;
    }

    /**
     * Returns logLevel; the LogLevel property is read through this method.
     */
    @Override
    public int getScale() {
        return logLevel;
    }

    public void setLogLevel(int newValue) {
        logLevel = newValue;
    }

    @Override
    public long getLongValue() {
        return position;
    }

    @Override
    public void setLongValue(long newValue) {
        position = newValue;
    }

    /**
     * Returns minProgress, not position; position is exposed through getLongValue.
     */
    @Override
    public int getPosition() {
        return minProgress;
    }

    @Override
    public void setPosition(int newValue) {
        minProgress = newValue;
    }

    @Override
    public int getCount() {
        return maxProgress;
    }

    @Override
    public void setCount(int newValue) {
        maxProgress = newValue;
    }

    @Override
    public void setStringAt(String message, int level) {
        // With the default logLevel 1, messages at levels 0 and 1 are written and level 2 is
        // dropped.
        if (level <= logLevel) {
            writeLog(message);
        }
    }

    @Override
    public void setDateTime(long currentPos, int current, int total, int percent, int id, boolean[] canceled) {
        position = currentPos;
        minProgress = current;
        maxProgress = total;
        // Maps percent into the range with integer math, multiplying before dividing. With current
        // 20, total 60 and percent 50, this gives 20 + 40 * 50 / 100 = 40.
        currentProgress = (minProgress + (maxProgress - minProgress) * percent / 100);

        writeProgress(position, currentProgress, total, canceled);
    }

    @Override
    public void setIntPair(int currentPos, int total, boolean[] canceled) {
        // Sets the progress directly and reuses the stored position.
        currentProgress = currentPos;
        writeProgress(position, currentProgress, total, canceled);
    }

    @Override
    public void setLongPair(long currentPos, int total, boolean[] canceled) {
        // Forwards currentPos without storing it, so position and currentProgress keep their
        // earlier values.
        writeProgress(currentPos, currentProgress, total, canceled);
    }

    @Override
    public void setText(String value) {
        setInputXml(value);
    }

    @Override
    public String getText() {
        return getInputXml();
    }

    @Override
    public void setName(String value) {
        setComponentName(value);
    }

    public void init() {
    }

    @Override
    public void reset() {
        // After the base reset, line-ending normalization is the only flag set true, logLevel
        // returns to 1 and every progress value returns to 0. This object then re-registers as the
        // event handler.
        super.reset();
        preserveWhitespace = false;
        normalizeLineEndings = true;
        readFromProgressEvent = false;
        writeToProgressEvent = false;
        validationEnabled = false;
        transformEnabled = false;
        logLevel = 1;
        position = 0L;
        currentProgress = 0;
        minProgress = 0;
        maxProgress = 0;

        setEventHandler((TransformEvents) this);
    }

    protected void logInput()
    {
        try
        {
            // Sources are logged in priority order: stream, then file, then inline XML. Only a
            // stream with available bytes stops the search, and an exception while checking it
            // falls through to the file check.
            if (inputStream != null && inputStream.available() > 0)
            {
                log("Input source is a stream. There are " + inputStream.available() + " available bytes.");
                return;
            }
        } catch (Exception ignored)
        {
        }
        if (lengthOf(getInputFile()) > 0)
            log(concat("Input file is: ", getInputFile()));
        else if (lengthOf(getInputXml()) > 0) {
            log("Input XML is:");
            log(getInputXml());
            log("End of Input XML.");
        }
    }

    @Override
    protected String getConfigProperty(ConfigReader property) throws ConnectorException {
        // Only setting "Transform" runs the transform; a get of it goes on to the remaining
        // checks.
        if ((property.hasKey("Transform")) && (!property.isGet()))
        {
            XmlStringBuilder transformPackage = new XmlStringBuilder();
            XmlStringBuilder outputElementName = new XmlStringBuilder();
            XmlStringBuilder xpath = new XmlStringBuilder();

            parseTransformOptions(transformPackage, outputElementName, xpath);

            // parseTransformOptions already rejects an empty list, so this catches an empty first
            // entry.
            if (transformPackage.length() == 0)
            {
                throw new ConnectorException(602, "Transform type must not be empty");
            }

            resolveTransformType(transformPackage.getValue(), transformPackage);

            // Entries pass by position: the first as transformPackage, the second as
            // outputElementName, the third as xpath.
            transformAndWrite(property.getString(), outputElementName
                    .getValue(), xpath
                    .getValue(), transformPackage
                    .getValue(), output);
            // The transform writes into the inherited output builder, whose value is returned.
            return output.getValue();
        }if (property.hasKey("TransformOptions"))
        {
            if (property.isGet()) {
                return transformOptions.getValue();
            }
            transformOptions.setValue(property.getString());
            return "";
        }if (property.hasKey("LogLevel"))
        {
            if (property.isGet()) {
                return "" + getScale();
            }
            // The setters in this and the following branches reach the final return and yield an
            // empty string.
            setLogLevel(property.getInt());
        }
        else if (property.hasKey("PreserveWhitespace"))
        {
            if (property.isGet()) {
                return "" + getPreserveWhitespace();
            }
            setPreserveWhitespace(property.getBoolean());
        }
        else if (property.hasKey("NormalizeLineEndings"))
        {
            if (property.isGet()) {
                return "" + getNormalizeLineEndings();
            }
            setNormalizeLineEndings(property.getBoolean());
        }
        else if (property.hasKey("ReadFromProgressEvent"))
        {
            if (property.isGet()) {
                return "" + isNull();
            }
            setReadFromProgressEvent(property.getBoolean());
        }
        else if (property.hasKey("WriteToProgressEvent"))
        {
            if (property.isGet()) {
                return "" + isEof();
            }
            setWriteToProgressEvent(property.getBoolean());
        }
        else {
            return super.getConfigProperty(property);
        }
        return "";
    }

    private void transformAndWrite(String xml, String outputElementName, String xpath, String transformPackage, XmlStringBuilder result)
    {
        transformString(xml, outputElementName, xpath, transformPackage, result);
    }

    public void transformString(String xml, String outputElementName, String xpath, String transformPackage, XmlStringBuilder result) {
        // short input without markup is treated as a file path
        int i = ((lengthOf(xml) < 256) && (indexOf(xml, "<", 0) < 0)) ? 1 : 0;

        XmlTransformer transformer = new XmlTransformer();

        transformer.configure(outputElementName, xpath, preserveWhitespace, normalizeLineEndings, transformPackage);

        // For example, "orders.xml" (10 characters, no "<") is read as a file, while any text of
        // 256 or more characters is transformed inline.
        if (i != 0) {
            transformer.transformFile(xml);
        }
        else
            transformer.transformXml(xml, true);

        result.setValue(transformer.getResult());
    }

    private void parseTransformOptions(XmlStringBuilder transformPackage, XmlStringBuilder outputElementName, XmlStringBuilder xpath)
    {
        ReferenceList parts = new ReferenceList();

        transformPackage.clear();
        outputElementName.clear();

        // Only the first three comma-separated entries are used. For example, "pkg,Row,/a/b" gives
        // package "pkg", element "Row" and xpath "/a/b". With "pkg" alone, the element name stays
        // empty and xpath is left as passed in.
        split(transformOptions.getValue(), ",", parts);

        if (parts.size() == 0) {
            throw new ConnectorException(602, "Transform type must not be empty");
        }
        transformPackage.setValue(parts.get(0));

        if (parts.size() > 1) {
            outputElementName.setValue(parts.get(1));
        }
        if (parts.size() > 2)
            xpath.setValue(parts.get(2));
    }
}
