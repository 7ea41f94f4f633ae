/*
 * Stores HTTP header name and value pairs in two parallel lists kept at the same index, with at
 * most one entry per name.
 */
import java.util.ArrayList;

/**
 * A container that will hold a list of additional headers to be added
 * to an HTTP request, or an HTTP response.  Each HTTP header is defined
 * as one name, value pair.
 */
public class HttpHeaders {

  /**
   * Index i in names always pairs with index i in values, and both lists change together.
   */
  private ArrayList names;
  private ArrayList values;

  /**
   * An HTTP headers collection is initialized to empty.
   */
  public HttpHeaders(){
    names = new ArrayList();
    values = new ArrayList();
  }

  /**
   * Add a header where the name and value are specified separately.
   *
   * @param headerName a name that can be any legal HTTP header name
   * @param headerValue a value for the header
   * @return the number of headers, including the one just added
   */
  public int addHeader(String headerName, String headerValue){
    Log.log("Adding header " + headerName + "=" + headerValue, Log.DEBUG);
    // Names match exactly, case included. A replacement removes the old pair and appends the new
    // one, so it moves to the end: headers A,B plus A again give B,A and return 2.
    if (names.contains(headerName)) {
      removeHeader(headerName);
    }

    names.add(headerName);
    values.add(headerValue);
    return values.size();
  }

  public String getName(int index){
    return (String)names.get(index);
  }
  
  public String getValue(int index){
    return (String)values.get(index);
  }

  public int size(){
    return values.size();
  }

  public void removeHeader(String headerName){
    int index = names.indexOf(headerName);
    // An unknown name is ignored.
    if (index > -1) {
      names.remove(index);
      values.remove(index);
    }
  }
}
