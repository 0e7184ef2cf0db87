/*
 * Message whose payload is a list of tagged integers for six report fields, encoded by serialize
 * and decoded by deserialize, where -1 marks a field as unset.
 */
package RenvaVio;

class ReportMetadata extends Message
{
	/**
	 * Because -1 means unset, a value of -1 set through setCount or setOffset is left out of the
	 * payload.
	 */
	private int id=-1, kind=-1, count=-1, offset=-1,limit=-1,size=-1;
	public int getId() {
		return id;
	}
	public int getKind() {
		return kind;
	}
	public int getCount() {
		return count;
	}
	public int getOffset() {
		return offset;
	}
	public int getLimit() {
		return limit;
	}
	public int getSize() {
		return size;
	}
	public void setCount(int count)
	{
		this.count=count;
	}
	public void setOffset(int offset)
	{
		this.offset=offset;
	}

	public boolean isFlagged()
	{
		return (this.getFlags()&1)==1;

	}
	/**
	 * ORs in bit 1 and leaves the other flag bits as they are; isFlagged tests only that bit.
	 */
	public void setFlag()
	{
		this.setFlags(this.getFlags() | 1);
	}
	@Override
	public byte[] serialize()
	{
		// tag/value pairs; fields left at -1 are not written
		DataBuffer w=new DataBuffer();
		if (id!=-1) { w.writeTag(1);w.writeInt(id); }
		if (kind!=-1) { w.writeTag(2);w.writeInt(kind); }
		if (count!=-1) { w.writeTag(3);w.writeInt(count); }
		if (offset!=-1) { w.writeTag(4);w.writeInt(offset); }
		if (limit!=-1) { w.writeTag(5);w.writeInt(limit); }
		if (size!=-1) { w.writeTag(6);w.writeInt(size); }
		setType(4);
		setPayload(w.toBytes());
		return super.serialize();
	}
	@Override
	public void deserialize(byte[] data)
	{
		// Fields whose tags are absent keep their current values, since nothing is reset before
		// reading.
		super.deserialize(data);
		DataBuffer r=new DataBuffer(getPayload());
		while(r.remaining()>0)
		{
			int tag=r.readTag();
			switch(tag)
			{
				case 1: id=r.readInt();break;
				case 2: kind=r.readInt();break;
				case 3: count=r.readInt();break;
				case 4: offset=r.readInt();break;
				case 5: limit=r.readInt();break;
				case 6: size=r.readInt();break;
				default: r.readInt();//unknown tags are read and ignored
			}
		}
	}
}
