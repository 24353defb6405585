package jex;

//
// The TokenParser class processes an input string and converts
// it into tokens as defined by the Jextex class
class TokenParser {

  int pos;
  String x; // argument
  /**
   * Accumulates the tokens read since the last begin, so diagnostics can show recent context.
   */
  String zx; // diagnose
  public TokenParser(String x) {
    pos = 0;
    this.x = x;
  }

  public void diagnose(String msg) {
    System.out.println(msg);
    System.out.println(zx);
  }

  /**
   * Consumes input through the first '}'. Text before '{', if any, is skipped, so "{3b1}" gives
   * 0x3b1. A non-hex body makes parseInt throw NumberFormatException.
   */
  public int uniParse() { // parse a hexadecimal character code in braces
    pos = x.indexOf('}');
    if (pos < 0) return -1;
    String line = x.substring(0, pos);
    x = x.substring(pos + 1);
    pos = 0;
    int b = line.indexOf('{');
    if (b >= 0) line = line.substring(b + 1);
    line = line.trim();
    if (line.length() == 0) return -1;
    return Integer.parseInt(line, 16);
  }

  /**
   * Returns the environment name, an alignment letter and a column spec. "error" marks a part that
   * could not be read. When status is false the argument is only consumed.
   */
  public String[] beginParse(boolean status) { 
    // parse for \\begin{matrix} or \\end{matrix}
    String[] args = new String[3];
    args[2] = "error";
    args[1] = "error";
    String y = "";
    zx = y;
    pos = x.indexOf("}");
    if (pos < 0) {
      pos = 0;
      return args;
    }
    y = x.substring(0, pos);
    x = x.substring(pos + 1);
    pos = 0;

    if (status == false) {
      pos = 0;
      return args;
    }

    int b = y.indexOf("{");
    if (b < 0) return args;
    args[0] = y.substring(b + 1).trim();
    if (args[0].equals("align")) return args;

    pos = x.indexOf("]");
    int pos2 = x.indexOf("{");
    // An optional [x] counts only when its ']' comes before the next '{'. Otherwise alignment
    // defaults to "c". This comparison assumes a '{' follows, since pos2 may be -1.
    if (pos < 0 | pos > pos2) {
      args[1] = "c";
    } else {
      y = x.substring(0, pos);
      x = x.substring(pos + 1);
      b = y.indexOf("[");
      if (b < 0) {
        pos = 0;
        return args;
      }
      // Only the first letter is kept, so "[right]" gives "r". An empty bracket gives "c".
      args[1] = (y.substring(b + 1).trim() + "c").substring(0, 1);
    }
    // A column spec is read only where one follows, as in \begin{array}{cc}.
    pos = x.trim().startsWith("{") ? x.indexOf("}") : -1;
    if (pos < 0) {
      pos = 0;
      return args;
    }
    y = x.substring(0, pos);
    x = x.substring(pos + 1);
    pos = 0;

    b = y.indexOf("{");
    if (b < 0) return args;
    y = y.substring(b + 1).trim();
    if (y.length() == 0) return args;
    args[2] = y;
    return args;
  }

  /**
   * Getting type 2 (an escape) allows a second phase that collects letters or one extra symbol. A
   * name such as "\alpha" becomes one token, while "\{" takes just one character.
   */
  public String nextToken() {
    String y;
    String token = "";
    int type;
    int count = 0;
    char ch;
    while (count < 2) {
      // At the end of the input the token is done, and still replaced below.
      if (pos == x.length()) break;
      y = x.substring(pos, pos + 1);
      Integer charType = Jextex.getType(y);
      ch = y.charAt(0);
      if (charType == null) {
        if ((ch >= 'a' & ch <= 'z' | ch >= 'A' & ch <= 'Z') & count == 1) {
          token = token.concat(y);
          pos++;
        } else {
          if (count == 0 | (count == 1 & token.length() == 1)) {
            token = token.concat(y);
            pos++;
          }
          count = 2;
        }
      } else {
        type = charType;
        if (count == 1) {
          if (type == 2) type = 1;
          if (type == 3) {
            token = token.concat(y);
            pos++;
          }
          if (type == 1 & token.length() == 1) {
            token = token.concat(y);
            pos++;
          }
          count = 2;
          // A type 0 character, such as a space, ends the token and is consumed without being
          // kept.
          if (type == 0) pos++;
        }
        if (count == 0) {
          if (type != 0) token = token.concat(y);
          pos++;
          if (type == 2) count = 1;
          if (type == 1) count = 2;
          if (type == 3) count = 2;
        }
      }
    } //end while
    x = x.substring(pos);
    pos = 0;
    // When a macro has a replacement, it is put back in front of the input and tokenizing
    // restarts. A replacement that yields itself would recurse forever.
    y = Jextex.tokenReplace(token);
    if (y != null) {
      x = y + " " + x;
      token = nextToken();
    }
    zx = zx + " " + token;
    return token;
  }

}
