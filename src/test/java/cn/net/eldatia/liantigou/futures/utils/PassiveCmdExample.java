/*
 * Walks the PassiveCmdUtil singleton through its calls in order, printing the shared pool's l and
 * o subtrees after each one, so each call's effect on the stored records and on the o tree shows
 * on the console.
 */
package cn.net.eldatia.liantigou.futures.utils;

import cn.net.liantigou.pdu.Pdu;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;

import java.util.ArrayList;

// 示例: 记录被动命令, 然后在启动时清理 o 树
public class PassiveCmdExample {

    private static void show(String step) {
        System.out.println(step + ": l=" + Pdu.dp.get("l") + " o=" + Pdu.dp.get("o"));
    }

    public static void main(String[] args) {
        PassiveCmdUtil util = PassiveCmdUtil.getInstance();
        show("getInstance");
        util.add("cmd1");
        util.add("cmd2");
        show("add cmd1, cmd2");
        System.out.println("getTime cmd1=" + util.getTime("cmd1") + " cmd2=" + util.getTime("cmd2"));
        util.updataTime("cmd1");
        show("updataTime cmd1");
        util.remove("cmd2");
        show("remove cmd2");

        // Neither cmd8 nor cmd9 matches the one remaining record, cmd1, so checkPassivecmd should
        // drop it.
        Pdu.dp.set("o.shikaobang.gansu.public", JSON.parseObject(
                "{\"k1\":{\"id\":\"cmd8\"},\"k2\":{\"id\":\"cmd9\"}}"));
        // Only p1 is marked reboot, so checkPassivecmd should remove it; the later cat=news pass
        // then takes p2 and leaves p3, whose cat is exam.
        Pdu.dp.set("o.shikaobang.gansu.private", JSON.parseObject(
                "{\"p1\":{\"id\":\"p1\",\"destroy\":\"reboot\",\"cat\":\"news\",\"subcat\":\"a\"},"
                        + "\"p2\":{\"id\":\"p2\",\"destroy\":\"cat\",\"cat\":\"news\",\"subcat\":\"b\"},"
                        + "\"p3\":{\"id\":\"p3\",\"destroy\":\"subcat\",\"cat\":\"exam\",\"subcat\":\"b\"}}"));
        show("put o tree");
        util.checkPassivecmd();
        show("checkPassivecmd");
        util.removePrivateInPdu("cat", "news", null,
                new JSONArray(new ArrayList<>(Pdu.dp.getJsonObject("o.shikaobang.gansu.private").values())));
        show("removePrivateInPdu cat=news");
    }
}
