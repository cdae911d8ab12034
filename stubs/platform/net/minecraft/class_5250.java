// Stand-in for Minecraft's MutableText (intermediary class_5250): content, style and appended parts.
// A translatable text resolves its key through LANGUAGE with its %s arguments, and shows the key
// itself where the language lacks it.
package net.minecraft;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class class_5250 implements class_2561 {
    /** The loaded language: translation key to text. */
    public static final Map<String, String> LANGUAGE = new HashMap<>();

    private final String content;
    private final Object[] args;
    public class_2583 style = class_2583.field_24360;
    public final List<class_2561> siblings = new ArrayList<>();

    /** args is null for a literal, whose content is the text; else content is a translation key. */
    class_5250(String content, Object[] args) {
        this.content = content;
        this.args = args;
    }

    public class_5250 method_10852(class_2561 sibling) {
        siblings.add(sibling);
        return this;
    }

    public class_5250 method_10862(class_2583 style) {
        this.style = style;
        return this;
    }

    @Override
    public String getString() {
        return render(false);
    }

    @Override
    public String render(boolean clicks) {
        StringBuilder out = new StringBuilder(args == null ? content : translate(clicks));
        for (class_2561 sibling : siblings) {
            out.append(sibling.render(clicks));
        }
        if (clicks && style.clickEvent != null) {
            out.append(" (").append(style.clickEvent.value).append(')');
        }
        return out.toString();
    }

    private String translate(boolean clicks) {
        String format = LANGUAGE.get(content);
        if (format == null) {
            return content;
        }
        Object[] shown = new Object[args.length];
        for (int i = 0; i < args.length; i++) {
            shown[i] = args[i] instanceof class_2561 text ? text.render(clicks) : args[i];
        }
        return String.format(format, shown);
    }
}
