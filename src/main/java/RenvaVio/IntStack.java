/*
 * Growable int stack: push doubles the array as soon as it fills, so a free slot is always ready
 * for the next push.
 */
package RenvaVio;

class IntStack
{
	private int[] elements = new int[16];
	
	private int capacity = 16;
	
	private int size = 0;
	
	public void clear() { size = 0; }
	
	public void push(int value)
	{
		elements[size++] = value;
		
		if (size == capacity)
		{
			capacity *= 2;
			
			int[] tmp = new int[capacity];
			
			System.arraycopy(elements, 0, tmp, 0, size);
			
			elements = tmp;
		}	
	}
	
	public int pop() { return elements[--size]; }
	public int peek() { return elements[size - 1]; }
	
	public int depth() { return size; }
}
