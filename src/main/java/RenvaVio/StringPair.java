/*
 * Holds two public, mutable strings set by the constructor.
 */
package RenvaVio;

class StringPair{
	public StringPair(String first, String second){
		this.first=first;
		this.second=second;
	}
	public String first;
	public String second;
}
