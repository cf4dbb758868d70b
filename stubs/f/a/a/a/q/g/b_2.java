// Stand-in for MaterialTapTargetPrompt's RectanglePromptFocal (obfuscated f.a.a.a.q.g.b_2): set as the options'
// focal (c_2.N), the prompt draws a rectangle around its target instead of a circle.
package f.a.a.a.q.g;

public class b_2 {
}
