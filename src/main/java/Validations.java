import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Description: It Contains Common Client Side Validations 
 * Such as Valid IP, Valid Ip Range, Valid Port etc
 * Class Name: Validations.java
 * 
 */

public class Validations {

	/**
	 * Returns true, if IP is Valid, False otherwise
	 * @param IP
	 * @return boolean	- true, if IP is Valid
	 */
	public static boolean isValidIP(String IP) {
		StringTokenizer tokens = new StringTokenizer(IP, ".");

		// StringTokenizer drops empty tokens, so "1..2.3.4" has three tokens and fails, while
		// leading or trailing dots are ignored.
		if (tokens.countTokens() != 4) {
			return false;
		}

		boolean isZero = true;

		while (tokens.hasMoreTokens()) {

			String token = tokens.nextToken();

			// Non-numeric octets come back as -1 and fail the range check.
			int value = getIntegerValue(token);

			if (value < 0) {
				return false;
			} else if (value > 255) {
				return false;
			} else {

				if (value == 0 && isZero) {

					isZero = true;
				} else {

					isZero = false;
				}
			}
		}
		return ! isZero;
	}

	/**
	 * Returns true, if both IP's are Valid, False otherwise
	 * @param firstIP
	 * @param secondIP
	 * @return boolean	- true, IP's are Valid
	 */
	public static boolean isValidIPRange(String firstIP, String secondIP) {
		if (isValidIP(firstIP) && isValidIP(secondIP)) {

			String[] firstIPTokens = tokenizeCFGData(firstIP, ".");

			String[] secondIPTokens = tokenizeCFGData(secondIP, ".");

			//check for ip prefix match
			if (firstIPTokens[0].equals(secondIPTokens[0])
					&& firstIPTokens[1].equals(secondIPTokens[1])
					&& firstIPTokens[2].equals(secondIPTokens[2])) {

				//compare the last octet of ip, first ip < second ip
				if (isFirstIsLessThanSecond(getIntegerValue(firstIPTokens[3]), getIntegerValue(secondIPTokens[3]))) {
					return true;
				} else {
					return false;
				}
			} else {
				return false;
			}
		} else {
			return false;
		}
	}

	/**
	 * Checks whether first is Numerically less than Second
	 * @param first
	 * @param second
	 * @return boolean	- true, if first is Less than Second
	 */
	public static boolean isFirstIsLessThanSecond(int first, int second) {
		return (first < second);

	}

	/**
	 * Returns ture, both Strings are valid Ports and First is Lessthan Second (numerically)
	 * @param firstPort
	 * @param secondPort
	 * @return boolean	- true, if first is Less than Second
	 */
	public static boolean isValidPortRange(String firstPort, String secondPort) {
		if (isValidPort(firstPort) && isValidPort(secondPort)) {

			if (isFirstIsLessThanSecond(getIntegerValue(firstPort), getIntegerValue(secondPort))) {
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}

	}

	/**
	 * Tokenizes the data with specified seperator, returns array of tokens
	 * @param data
	 * @param separator
	 * @return String[]	- array of tokens
	 */
	public static String[] tokenizeCFGData(String data, String separator) {
		StringTokenizer tokenizer = new StringTokenizer(data, separator);
		// Empty tokens are dropped, so the array can be shorter than the number of separators plus
		// one.
		String[] tokens = new String[tokenizer.countTokens()];

		int i = 0;

		while (tokenizer.hasMoreElements()) {

			tokens[i++] = tokenizer.nextToken();
		}

		return tokens;
	}

	/**
	 * Returns true if parameter string is Numeric, no other char than 0-9 is therein
	 * @param number
	 * @return boolean	- true, if Numeric.
	 */
	public static boolean isNumber(String number) {
		
		if (number == null) {
			return false;
		}

		char[] chars = number.toCharArray();
		char ch = '0';
		for (int i = 0; i < chars.length; i++) {

			ch = chars[i];

			if (ch >= '0' && ch <= '9') {

			} else {
				return false;
			}
		}

		// An empty string is not a number. Signs and decimal points fail, and digit strings too
		// long for an int still pass here.
		return (chars.length > 0);

	}

	/**
	 * returns integer value of the Number String, negative integer if invalid number
	 * @param number
	 * @return int - integer value (numeric)
	 */
	public static int getIntegerValue(String number) {

		int integer = -1;

		try {

			// Integer.parseInt throws NumberFormatException for null too, so null also yields -1.
			// A negative input such as "-5" is returned as it is.
			integer = Integer.parseInt(number);

		} catch (NumberFormatException nfe) {
			integer = -1;
		}

		 return integer; 

	}

	/**
	 * Returns true if parameter value contains some value(Not Empty)
	 * @param value
	 * @return boolean	- true, if value is not null and non empty value
	 */
	public static boolean isNotEmpty(String value) {

		if (value == null || value.trim().length() == 0) {
			return false;
		}

		return true;
	}

	/**
	 * Returns true if port value is lies between 1 to 65535
	 * @param port
	 * @return boolean - true, if port is numeric and between range
	 */
	public static boolean isValidPort(String port) {

		int portInt = getIntegerValue(port);

		// Accepts 1 to 65535; "0", negative and non-numeric values fail.
		return (portInt > 0 && portInt <= 0xFFFF);
	}
	
	/**
	 * Returns true if search String is Found in Main String.
	 * Main String contains search string with seperator Added even to the Extremes Left and Right
	 * @param mainString	- String i.e. searched in
	 * @param searchString	- String to be searched for
	 * @return boolean		- true, if search String Exists.
	 */
	public static boolean searchString(String mainString, String searchString) {
		
		StringBuffer mainBuffer = new StringBuffer();
		// Wrapping both strings in commas means only whole items match: in "ab,cd", "cd" is found
		// and "b" is not.
		mainBuffer.append(",").append(mainString).append(",");
		StringBuffer searchBuffer = new StringBuffer();
		searchBuffer.append(",").append(searchString).append(",");
		if(mainBuffer.indexOf(searchBuffer.toString()) > -1){
			return true;
		} else {
			return false;
		}
		
	}
	
	/**
	 * Returns ture if Threshold Numeric and is between 1 to 65535 (numerically)
	 * @param threshold	- String i.e. numeric or not
	 * @return boolean - true, if theshold is numeric and is between 1 to 65535
	 */
	public static boolean isValidThreshold(String threshold) {
		if (isValidPort(threshold)) {
			return true;
		}
		return false;
	}
	
	/**
	 * Returns true, if name doesn't contain any inValid Chars
	 * @param inValidChars	- Characters need not be allowed to enter as part of String
	 * @param name			- Actual String need to be validated
	 * @return boolean		- true, if name doesn't contain any inValid Chars
	 */
	public static boolean isValidText(String inValidChars, String name) {
		
		// An empty inValidChars accepts every name.
		for(int i=0;i<inValidChars.length();i++){
			char ch = inValidChars.charAt(i);
			if(name.indexOf(ch) > -1){
				return false;
			}
		}
		
		return true;
	}
	
	/**
	 * Returns true, if name doesn't contain any inValid Chars
	 * @param inValidChars	- Characters need not be allowed to enter as part of String
	 * @param name			- Actual String need to be validated
	 * @return				- true, if name doesn't contain any inValid Chars
	 * @param checkForNull	- Specifies whether name should be checked for null or not
	 */
	public static boolean isValidText(String inValidChars, String name, boolean checkForNull) {
		
		if(checkForNull){
			return (isNotEmpty(name) ? isValidText(inValidChars,name) : false);
		}
		else{
			return isValidText(inValidChars,name);
		}
	}
	
	/**
	 * Returns True, if value Count Exceeds Count Specified
	 * @param value
	 * @param count
	 * @return
	 */
	public static boolean isCharsCountExceeded(String value,int count){
		// Length is counted after trimming; a null value throws.
		if(value.trim().length() > count){			
			return true;
		}else{			
			return false;
		}
	}	
	
	/**
	 * Checks whether Email specified is Valid one or Not
	 * [ ]	Matches any character contained in the brackets
	 * +	Extends the search pattern (any number of times) to include preceding items
	 * \	Escapes the character following
	 * |	Either preceding or succeeding element can match	
	 * <li>	Can contain any letters (uppercase or lowercase),digits(0 to 9),periods(.),'-'(minus) sign
	 * <li>	Can begin or end with a letter or digit
	 * @param mailId
	 * @return
	 */
	public static boolean isValidEmailId(String mailId)	{
		Pattern p = Pattern.compile("^\\.|^\\@|^_|^\\-");//Checking for extreme left for invalid chars like @,.,_,-
		Matcher m = p.matcher(mailId);
		if(!m.find()){
			// The address must not start with ".", "@", "_" or "-". After the first domain dot
			// there must be at least two characters, and only the last one may be uppercase.
			p = Pattern.compile("[a-zA-Z_\\-0-9[\\.]]+@[a-zA-Z0-9[\\-]]+\\.[a-z0-9\\-\\.]+[a-zA-Z0-9]$");
			m = p.matcher(mailId);
			return m.matches();
		}
		
		return false;
	}
	
	/**
	 * Validate For the time bounds i.e. from and to times 
	 * @param fromHr
	 * @param fromMin
	 * @param toHr
	 * @param toMin
	 * @return
	 */
	public static boolean isValidTimeBounds(int fromHr, int fromMin, 
			int toHr, int toMin) 
	{
		// Equal times are rejected and the start must not be after the end: 9:30 to 9:45 passes,
		// 9:45 to 9:30 fails. Hours and minutes are not range-checked.
		return (fromHr != toHr || fromMin != toMin) 
					&& fromHr <= toHr 
					&& (fromHr != toHr || fromMin <= toMin);
	}
	
	/**
	 * Check for String Duplicate
	 * @param invalidStrArr	- String Array to be checked
	 * @param str		- String need to be validated
	 * @return				- true, if validated for the array of String
	 */
	public static boolean isStringExists(String[] invalidStrArr, String str) {
		
		// Only str is lowercased, so array entries containing uppercase letters never match.
		// Matching is by substring.
		str = str.toLowerCase();
		for(int i=0;i<invalidStrArr.length;i++){
			if(str.indexOf(invalidStrArr[i]) > -1){
				return true;
			}
		}
		
		return false;
	}
}
