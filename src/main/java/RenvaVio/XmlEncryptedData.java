/*
 * Holds the parts of an encrypted-data or encrypted-key XML element as string builders, plus key
 * info and a list of reference ids. The constructor runs reset, which clears every part.
 * writeEncryptedElement walks a writer over getInputXml() and passes each builder with a node path
 * under /EncryptedData or /EncryptedKey; the reference loop reads its builder right after the
 * call, so these calls fill builders from the XML. clone copies the parts field by field into a
 * new object.
 */
package RenvaVio;

class XmlEncryptedData extends XmlComponent implements Cloneable
{	
	public XmlStringBuilder id = new XmlStringBuilder();
	public XmlStringBuilder digestAlgorithm = new XmlStringBuilder();
	public XmlStringBuilder encryptionAlgorithm = new XmlStringBuilder();
	public XmlStringBuilder type = new XmlStringBuilder();
	public XmlKeyInfo keyInfo = new XmlKeyInfo();
	public XmlStringBuilder cipherValue = new XmlStringBuilder();
	public XmlStringBuilder mimeType = new XmlStringBuilder();
	public XmlStringBuilder mgfAlgorithm = new XmlStringBuilder();
	public XmlStringBuilder oaepParams = new XmlStringBuilder();
	public ReferenceList referenceList = new ReferenceList();
	public XmlStringBuilder carriedKeyName = new XmlStringBuilder();
	/**
	 * Set by writeEncryptedElement to the kind last processed; reset clears it to false.
	 */
	public boolean isKeyElement;
	
	public XmlEncryptedData()
	{
		// Calls reset so a new object and a reused one start from the same state.
		reset();
	}
	
	@Override
	public void reset()
	{
		id.clear();
		mimeType.clear();
		encryptionAlgorithm.clear();
		digestAlgorithm.clear();
		type.clear();
		cipherValue.clear();
		carriedKeyName.clear();
		keyInfo.reset();
		mgfAlgorithm.clear();
		oaepParams.clear();
		referenceList.clear();
		isKeyElement = false;
		
	}
	
	/**
	 * prefix goes to startElement and writeKeyInfo. isKey selects the EncryptedKey paths and the
	 * key-only parts (digest, MGF, OAEP params and reference list), while MimeType is read only
	 * for data elements.
	 */
	public void writeEncryptedElement(String prefix, boolean isKey)
	{
		isKeyElement = isKey;
		
		XmlStringBuilder path = new XmlStringBuilder();
		
		// Each node path below comes from xpath applied to this template and a suffix such as
		// /EncryptionMethod.
		if (isKey)
			path.set("/EncryptedKey{0}");
		else
			path.set("/EncryptedData{0}");		
		
		XmlElementWriter writer = new XmlElementWriter(null, getInputXml());
		
		writer.setPrettyPrint(true);			
		
		writer.startElement(prefix);
		
		writeAttribute(writer, xpath(path.getValue(), ""), "Id", id);
		
		writeAttribute(writer, xpath(path.getValue(), ""), "Type", type);		

		if (!isKey)
			writeAttribute(writer, xpath(path.getValue(), ""), "MimeType", mimeType);
		
		writeAttribute(writer, xpath(path.getValue(), "/EncryptionMethod"), "Algorithm", encryptionAlgorithm);		
		
		if (isKey)
		{
			writeAttribute(writer, xpath(path.getValue(), "/EncryptionMethod/DigestMethod"), "Algorithm", digestAlgorithm);
			writeAttribute(writer, xpath(path.getValue(), "/EncryptionMethod/MGF"), "Algorithm", mgfAlgorithm);
			writeElement(writer, xpath(path.getValue(), "/EncryptionMethod/OAEPparams"), oaepParams);
		}
		
		keyInfo.writeKeyInfo(null, writer, prefix,  xpath(path.getValue(), ""), null, false);
		
		writeElement(writer, xpath(path.getValue(), "/CipherData/CipherValue"), cipherValue);			
		
		if (isKey)
		{
			// get optional reference list, collect its URIs without the leading '#'

			if (writer.exists("/EncryptedKey/ReferenceList/DataReference"))
			{				
				writer.select("/EncryptedKey/ReferenceList");

				// The count after select sets how many entries are visited; the indexed path is
				// 1-based, hence index + 1.
				int count = writer.count();

				for (int index = 0; index < count; index++)
				{
					XmlStringBuilder reference = new XmlStringBuilder();

					writeAttribute(writer, indexedPath("/EncryptedKey/ReferenceList/[{0}]", index + 1), "URI", reference);

					// Empty URIs are skipped, and a leading '#' is dropped so the list holds bare
					// ids.
					if (reference.length() > 0)
					{
						if (reference.charAt(0) == '#')
							reference.deleteChars(1);

						referenceList.add(reference.getValue());
					}
				}
			}
		}
	}
	
	/**
	 * Builds through the constructor rather than super.clone(), so the copy gets its own builders
	 * and list. referenceList is appended entry by entry to the empty list of the new object, and
	 * keyInfo is copied only through the nine builders listed and keyOption.
	 */
	@Override
	public Object clone() throws CloneNotSupportedException
	{
		XmlEncryptedData result = new XmlEncryptedData();

		result.id.set(id.getValue());
		result.encryptionAlgorithm.set(encryptionAlgorithm.getValue());
		result.digestAlgorithm.set(digestAlgorithm.getValue());
		
		result.mgfAlgorithm.set(mgfAlgorithm.getValue());
		result.oaepParams.set(oaepParams.getValue());
		
		result.type.set(type.getValue());
		result.mimeType.set(mimeType.getValue());
		result.cipherValue.set(cipherValue.getValue());

		for (int index = 0; index < referenceList.size(); index++)
		{
			result.referenceList.add(referenceList.get(index));
		}

		result.carriedKeyName.set(carriedKeyName.getValue());
		
		result.isKeyElement = isKeyElement;
		
		result.keyInfo.keyName.set(keyInfo.keyName.getValue());
		result.keyInfo.keyValue.set(keyInfo.keyValue.getValue());
		result.keyInfo.keyUri.set(keyInfo.keyUri.getValue());
		result.keyInfo.keyType.set(keyInfo.keyType.getValue());
		result.keyInfo.certificate.set(keyInfo.certificate.getValue());
		result.keyInfo.issuerName.set(keyInfo.issuerName.getValue());
		result.keyInfo.serialNumber.set(keyInfo.serialNumber.getValue());	
		result.keyInfo.subjectName.set(keyInfo.subjectName.getValue());
		result.keyInfo.subjectKeyId.set(keyInfo.subjectKeyId.getValue());
		
		result.keyInfo.keyOption = keyInfo.keyOption;
		
		return result;
	}
}
