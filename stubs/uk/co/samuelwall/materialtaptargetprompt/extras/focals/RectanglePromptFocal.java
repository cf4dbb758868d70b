// Stand-in for MaterialTapTargetPrompt's RectanglePromptFocal: set as the options' prompt focal, the prompt draws
// a rectangle around its target instead of a circle.
package uk.co.samuelwall.materialtaptargetprompt.extras.focals;

public class RectanglePromptFocal {
}
