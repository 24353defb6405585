package jex;

import java.util.Stack;

// The TexParser class reads a line of Tex and builds
// the Document Object Model
//
// Following mathematical parsing concepts:
// 1)  Tokenize the line of Tex to be input stored in x.
// 2)  Then process each token one by one.
// 3)  Push tokens and boxes being constructed onto the stack.
// 4)  Attempt to apply the build() method under construction. 
//     If it is not possible return to step 3.
// 5)  Are there more tokens to process? If so return to step 2.
// 6)  Any boxes left on the stack need to be combined.
// 7)  Make sure the tree is valid.
// 8)  At this point the line of Tex has been read into the DOM.

class TexParser {

  TokenParser tp;
  Stack stack;

  public TexParser(String x) {
    tp = new TokenParser(x);
    stack = new Stack();
  }

  /**
   * Merges a finished box into the open box below it. When the top is itself closed, it is first
   * added to the box beneath so that at most one closed box sits on top of the stack.
   */
  private void pushClosed(MathBox box) { // push closed on stack
    if (stack.isEmpty()) return;
    MathBox last;
    last = (MathBox) stack.pop();
    if (last.isClosed()) {
      last = ((MathBox) stack.pop()).build("add", last);
      stack.push(last);
      stack.push(box);
    } else if (last.isRow() & !last.isMathrm()) {
      stack.push(last);
      stack.push(box);
    } else {
      last = last.build("add", box);
      // Adding can close the receiving box, so the step repeats down the stack until an open box
      // absorbs the result.
      if (last.isClosed()) pushClosed(last);
      else stack.push(last);
    }
  }

  /**
   * A pending closed box on top is first added to its parent, so the closer is applied to the box
   * that is actually open.
   */
  private void pushCloser(String x) { // push "}" or "\\end" or "\\right"
    if (stack.isEmpty()) return;
    MathBox last = (MathBox) stack.pop();
    if (last.isClosed()) last = ((MathBox) stack.pop()).build("add", last);
    MathBox last0 = last;
    last = last.build(x, null);
    // A null from build means the box refuses this closer. The closer is then dropped with a
    // diagnostic, and the open box is not pushed back.
    if (last == null) {
      tp.diagnose("Cannot build " + last0.getClass() + " using " + x);
    } else {
      if (last.isClosed()) pushClosed(last);
      else stack.push(last);
    }
  }

  /**
   * Operators such as ^ or _ attach to the closed box on top. With no closed operand, an empty
   * closed box is pushed first and the call repeats, so "^2" at the start still has a base.
   */
  private void pushOperator(String x) { // push operator
    if (stack.isEmpty()) return;
    MathBox last = (MathBox) stack.pop();
    if (last.isClosed()) {
      last = last.build(x, null);
      stack.push(last);
    } else {
      stack.push(last);
      pushClosed(last.wrapBox(new EmptyBox()).build("close", null));
      pushOperator(x);
    }
  }

  public RowBox parse() { // TexParser main loop
    String x;
    String type;
    RowBox root = new RowBox();
    // The root row is opened and stays at the bottom of the stack, which keeps every push routine
    // from popping an empty stack in normal use.
    root.build("open", null);
    stack.push(root);
    boolean more = true;
    while (more) {

      x = tp.nextToken();

      if (!x.equals("")) {
        type = Jextex.tokenType(x);

        MathBox newBox = null;
        if (type != null) {
          // Operators and closers go through the dedicated push routines below, not through box
          // creation.
          if (!type.equals("operator") & !type.equals("closer")) {
            if (type.equals("FenceBox")) newBox = new FenceBox();
            if (type.equals("OverBox")) newBox = new OverBox();
            if (type.equals("UnderBox")) newBox = new UnderBox();
            if (type.equals("RootBox")) newBox = new RootBox();
            if (type.equals("RowBox")) newBox = new RowBox();
            if (newBox != null) {
              MathBox last = newBox.build(x, null);
              stack.push(last);
            } else if (type.equals("unichar")) {
              // A negative value means the braced hex code was missing or empty, and the token is
              // then ignored.
              int uni = tp.uniParse();
              if (uni >= 0) {
                pushClosed(root.wrapBox(new CharBox(uni)).build("close", null));
              }
            } else if (type.equals("space")) {
              pushClosed(root.wrapBox(new SpaceBox(x)).build("close", null));
            } else if (type.equals("DivisionBox")) {
              MathBox last = new DivisionBox().build("frac", null);
              stack.push(last);
            }
          }
          if (type.equals("closer")) pushCloser(x);
          if (type.equals("operator")) pushOperator(x);
          if (type.equals("begin")) {
            // MatrixBox is built in this order: \begin, environment name, alignment letter, then
            // column spec.
            String[] matrData = tp.beginParse(true);
            MatrixBox matr = new MatrixBox();
            matr.build("\\begin", null);
            matr.build(matrData[0], null);
            matr.build(matrData[1], null);
            stack.push(matr.build(matrData[2], null));
          }
          if (type.equals("end")) {
            // The end argument is consumed only so it is not tokenized as text.
            tp.beginParse(false);
            pushCloser(x);
          }
        }
        // Unknown single-character tokens become characters. Unknown longer tokens are dropped
        // without notice.
        if (type == null & x.length() == 1) {
          char ch = x.charAt(0);
          CharBox cBox = new CharBox(ch);
          MathBox rBox = root.wrapBox(cBox);
          rBox = rBox.build("close", null);
          pushClosed(rBox);
        }
      } //end if token 
      else {
        more = false;
        pushClosed(new EmptyBox());
      }
    } //end main loop
    root.validate();
    return root;
  }

} //class
