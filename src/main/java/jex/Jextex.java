package jex;

import java.util.HashMap;

// The Jextex class holds the TeX tables that TokenParser and
// TexParser read: the character types, the token types and the
// named symbols with the unichar TeX that each stands for.

class Jextex {

  static HashMap types = new HashMap();
  static HashMap tokens = new HashMap();
  static HashMap names = new HashMap(); // name -> its unichar TeX
  static HashMap macros = new HashMap(); // unichar TeX -> name

  /**
   * Pairs of a token and its type name.
   */
  static final String[] tokenTypes = {
    "{", "RowBox", "\\mathrm", "RowBox", "}", "closer", "\\right", "closer",
    "&", "closer", "\\\\", "closer", "^", "operator", "_", "operator",
    "\\left", "FenceBox", "\\overset", "OverBox", "\\underset", "UnderBox",
    "\\sqrt", "RootBox", "\\frac", "DivisionBox", "\\begin", "begin", "\\end", "end",
    "\\unichar", "unichar", "\\,", "space", "\\:", "space", "\\;", "space",
    "\\!", "space", "\\quad", "space", "\\qquad", "space"};

  // Each name is followed by the hexadecimal code of its character. Where two names share a
  // code, the first is the one that texMacro gives back.
  static final String[] symbols = {
    "alpha", "3b1", "beta", "3b2", "gamma", "3b3", "delta", "3b4", "epsilon", "3f5",
    "varepsilon", "3b5", "zeta", "3b6", "eta", "3b7", "theta", "3b8", "vartheta", "3d1",
    "iota", "3b9", "kappa", "3ba", "lambda", "3bb", "mu", "3bc", "nu", "3bd", "xi", "3be",
    "pi", "3c0", "varpi", "3d6", "rho", "3c1", "varrho", "3f1", "sigma", "3c3",
    "varsigma", "3c2", "tau", "3c4", "upsilon", "3c5", "phi", "3d5", "varphi", "3c6",
    "chi", "3c7", "psi", "3c8", "omega", "3c9", "Gamma", "393", "Delta", "394",
    "Theta", "398", "Lambda", "39b", "Xi", "39e", "Pi", "3a0", "Sigma", "3a3",
    "Upsilon", "3a5", "Phi", "3a6", "Psi", "3a8", "Omega", "3a9",
    "infty", "221e", "le", "2264", "leq", "2264", "ge", "2265", "geq", "2265",
    "ne", "2260", "neq", "2260", "times", "d7", "cdot", "22c5", "div", "f7", "pm", "b1",
    "mp", "2213", "sum", "2211", "prod", "220f", "int", "222b", "oint", "222e",
    "partial", "2202", "nabla", "2207", "to", "2192", "rightarrow", "2192",
    "leftarrow", "2190", "Rightarrow", "21d2", "Leftarrow", "21d0", "Leftrightarrow", "21d4",
    "in", "2208", "notin", "2209", "subset", "2282", "supset", "2283", "subseteq", "2286",
    "supseteq", "2287", "cup", "222a", "cap", "2229", "forall", "2200", "exists", "2203",
    "approx", "2248", "equiv", "2261", "sim", "223c", "propto", "221d", "cdots", "22ef",
    "ldots", "2026", "prime", "2032", "circ", "2218", "langle", "27e8", "rangle", "27e9",
    "emptyset", "2205", "neg", "ac", "wedge", "2227", "vee", "2228", "backslash", "5c",
    "{", "7b", "}", "7d", "&", "26", "_", "5f", "#", "23", "%", "25", "|", "2016"};

  static {
    types.put(" ", 0); types.put("\t", 0); types.put("\n", 0); types.put("\r", 0);
    types.put("{", 1); types.put("}", 1); types.put("^", 1); types.put("_", 1);
    types.put("&", 1);
    types.put("\\", 2);
    types.put("*", 3); // starred commands such as \\* keep their star
    for (int i = 0; i < tokenTypes.length; i += 2) tokens.put(tokenTypes[i], tokenTypes[i + 1]);
    for (int i = 0; i < symbols.length; i += 2) {
      // Codes are lowercase hex without leading zeros, the form Integer.toHexString gives, so
      // CharBox.toTex finds them.
      String u = "\\unichar{" + symbols[i + 1] + "}";
      names.put("\\" + symbols[i], u);
      // putIfAbsent keeps the first name for a code, so 2264 is written back as \le, not \leq.
      macros.putIfAbsent(u, "\\" + symbols[i]);
    }
  }

  /** 0 a skipped blank, 1 a one-character token, 2 the escape, 3 kept after a command name. */
  public static Integer getType(String ch) {
    // null for any character outside the table.
    return (Integer) types.get(ch);
  }

  /** The type name that TexParser tests, or null for characters and unknown commands. */
  public static String tokenType(String token) {
    return (String) tokens.get(token);
  }

  /** The TeX that a named symbol stands for, or null. */
  public static String tokenReplace(String token) {
    return (String) names.get(token);
  }

  /** The TeX that a user writes for an internal macro string; the string itself when none. */
  public static String texMacro(String x) {
    String name = (String) macros.get(x);
    // An unknown string comes back as the same string; CharBox.toTex tests for that.
    return name == null ? x : name;
  }

}
