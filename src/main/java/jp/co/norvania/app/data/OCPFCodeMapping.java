/*
 * Turns a numeric segment value into a small local number using a fixed lookup. Each labelled
 * group of consecutive codes maps in order onto 1, 2, 3 and so on, and any other input gives 0. A
 * result only has meaning together with the group its input came from, because every group starts
 * again at 1. For example, 4219, 4221, 4274 and 4481 all give 1.
 */
package jp.co.norvania.app.data;

public class OCPFCodeMapping {
    /**
     * To transfer segment val to OCPF val.
     * @param segmentVal
     * @return OCPF local segment value, or 0 if the segment value is not mapped.
     */
    public static int segmentValToOCPFVal(int segmentVal) {
        // A switch on constants with no arithmetic, so changing any range means editing cases one
        // by one.
        switch (segmentVal) {
            // 性別
            case 4219:
                // Two codes: 4219 gives 1 and 4220 gives 2.
                return 1;
            case 4220:
                return 2;

            //年代
            case 4221:
                // 4221 to 4226 give 1 to 6, so the result is the code minus 4220. For example,
                // 4223 gives 3.
                return 1;
            case 4222:
                return 2;
            case 4223:
                return 3;
            case 4224:
                return 4;
            case 4225:
                return 5;
            case 4226:
                return 6;

            //都道府県
            case 4274:
                // 47 consecutive codes, where the result is the code minus 4273. For example, 4286
                // − 4273 gives 13, and 4320 − 4273 gives 47.
                return 1;
            case 4275:
                return 2;
            case 4276:
                return 3;
            case 4277:
                return 4;
            case 4278:
                return 5;
            case 4279:
                return 6;
            case 4280:
                return 7;
            case 4281:
                return 8;
            case 4282:
                return 9;
            case 4283:
                return 10;
            case 4284:
                return 11;
            case 4285:
                return 12;
            case 4286:
                return 13;
            case 4287:
                return 14;
            case 4288:
                return 15;
            case 4289:
                return 16;
            case 4290:
                return 17;
            case 4291:
                return 18;
            case 4292:
                return 19;
            case 4293:
                return 20;
            case 4294:
                return 21;
            case 4295:
                return 22;
            case 4296:
                return 23;
            case 4297:
                return 24;
            case 4298:
                return 25;
            case 4299:
                return 26;
            case 4300:
                return 27;
            case 4301:
                return 28;
            case 4302:
                return 29;
            case 4303:
                return 30;
            case 4304:
                return 31;
            case 4305:
                return 32;
            case 4306:
                return 33;
            case 4307:
                return 34;
            case 4308:
                return 35;
            case 4309:
                return 36;
            case 4310:
                return 37;
            case 4311:
                return 38;
            case 4312:
                return 39;
            case 4313:
                return 40;
            case 4314:
                return 41;
            case 4315:
                return 42;
            case 4316:
                return 43;
            case 4317:
                return 44;
            case 4318:
                return 45;
            case 4319:
                return 46;
            case 4320:
                return 47;

            //性別・年代
            case 4481:
                // 4481 to 4492 give 1 to 12, so the result is the code minus 4480. For example,
                // 4485 gives 5.
                return 1;
            case 4482:
                return 2;
            case 4483:
                return 3;
            case 4484:
                return 4;
            case 4485:
                return 5;
            case 4486:
                return 6;
            case 4487:
                return 7;
            case 4488:
                return 8;
            case 4489:
                return 9;
            case 4490:
                return 10;
            case 4491:
                return 11;
            case 4492:
                return 12;

            // 0 marks an unmapped value and is never a group number. Codes between groups, such as
            // 4227 or 4321, end up here, as do negative inputs.
            default:
                return 0;
        }
    }
}
