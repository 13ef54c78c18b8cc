/*
 * Declares the RabbitMQ topology the payment server publishes to and listens on, plus the
 * converter that turns serialized message objects back into Java types. Messages sent to exchange
 * B land in queue B or in one of queues C through J according to their routing key; when a message
 * dies in any of those queues, the broker re-routes it through exchange A with the notify key into
 * queue A. Order timeouts use the same mechanism: the delay queue dead-letters into the
 * order-timeout exchange, which feeds the order-timeout queue. The synchronous-notify exchange and
 * queue form a separate, plain pair.
 */
package com.tormeria.aggregation.payment.server.rabbitmq;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.springframework.amqp.core.Binding;
import org.springframework.amqp.core.BindingBuilder;
import org.springframework.amqp.core.DirectExchange;
import org.springframework.amqp.core.Queue;
import org.springframework.amqp.support.converter.SimpleMessageConverter;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class RabbitMqConfig {

    /**
     * These names are what the broker sees; a renamed queue or exchange is declared afresh, and
     * messages already in the old one stay there.
     */
    public static final String QUEUE_A = "byh-aggregation-payment-queueA-new";
    public static final String QUEUE_B = "byh-aggregation-payment-queueB-new";
    public static final String QUEUE_C = "byh-aggregation-payment-queueC-new";
    public static final String QUEUE_D = "byh-aggregation-payment-queueD-new";
    public static final String QUEUE_E = "byh-aggregation-payment-queueE-new";
    public static final String QUEUE_F = "byh-aggregation-payment-queueF-new";
    public static final String QUEUE_G = "byh-aggregation-payment-queueG-new";
    public static final String QUEUE_H = "byh-aggregation-payment-queueH-new";
    public static final String QUEUE_J = "byh-aggregation-payment-queueJ-new";
    public static final String EXCHANGE_A = "byh-aggregation-payment-exchangeA-new";
    public static final String EXCHANGE_B = "byh-aggregation-payment-exchangeB-new";
    /**
     * RONGKEY is both the binding key of queues A and B and the routing key that queues C through
     * J stamp on their dead letters, which is what steers those dead letters into queue A.
     */
    public static final String RONGKEY = "notifyKey-new";
    public static final String RONGKEY_C = "notifyKeyC-new";
    public static final String RONGKEY_D = "notifyKeyD-new";
    public static final String RONGKEY_E = "notifyKeyE-new";
    public static final String RONGKEY_F = "notifyKeyF-new";
    public static final String RONGKEY_G = "notifyKeyG-new";
    public static final String RONGKEY_H = "notifyKeyH-new";
    public static final String RONGKEY_J = "notifyKeyJ-new";

    /**
     * Standard RabbitMQ queue argument naming the exchange that receives a queue's dead letters;
     * queues C through J write the same string out literally.
     */
    public static final String DECLARE_KEY = "x-dead-letter-exchange";

    /**
     * The delay queue and exchange hold order-timeout messages until they die; ORDER_KEY then
     * carries them on to the order-timeout exchange and queue below.
     */
    public static final String DELAY_QUEUE_ORDER = "byh-aggregation-payment-orderOverTime-delay-new";

    public static final String DELAY_EXCHANGE_ORDER = "byh-aggregation-payment-exchange-orderOverTime-delay-new";

    public static final String QUEUE_ORDER = "byh-aggregation-payment-orderOverTime-new";

    public static final String EXCHANGE_ORDER = "byh-aggregation-payment-exchange-orderOverTime-new";


    public static final String ORDER_KEY = "delay-orderOverTime-new";

    public static final String SYNCHRO_NOTIFY_QUEUE_ORDER = "byh-aggregation-payment-queue-synchro-notify-new";

    public static final String SYNCHRO_NOTIFY_EXCHANGE_ORDER = "byh-aggregation-payment-exchange-synchro-notify-new";

    public static final String SYNCHRO_NOTIFY_KEY = "x-dead-synchro-Notify-new";

    /**
     * RabbitProduct sends RabbitInfo and OrderRabbitInfo as serialized Java objects; the listeners
     * may only read back classes named here (Spring AMQP refuses any other).
     */
    @Bean
    public SimpleMessageConverter messageConverter() {
        SimpleMessageConverter converter = new SimpleMessageConverter();
        // The pattern is matched against the fully qualified class name of each object read back,
        // so a message class moved out of this package would be refused on receipt.
        converter.setAllowedListPatterns(Collections.singletonList("com.tormeria.aggregation.payment.server.rabbitmq.*"));
        return converter;
    }

    @Bean
    public Queue queueA() {
        // Queue(name) declares a durable, non-exclusive queue that is not auto-deleted; the queues
        // with arguments below are declared non-durable instead, so they and their messages do not
        // survive a broker restart.
        return new Queue(QUEUE_A);
    }

    @Bean
    public Queue queueB() {
        Map<String, Object> param = new HashMap<>();
        //声明死信路由
        param.put(DECLARE_KEY, EXCHANGE_A);
        // RabbitMQ refuses to redeclare an existing queue with different durability or arguments,
        // so changing these values requires deleting the queue on the broker first.
        return new Queue(QUEUE_B, false, false, false, param);
    }

    @Bean
    public Queue queueC() {
        Map<String ,Object> param =new HashMap<>();
        // The override matters here: queue C is reached with RONGKEY_C, which has no binding on
        // exchange A, so without it the dead letter would match no queue there.
        param.put("x-dead-letter-routing-key",RONGKEY);
        //声明死信路由
        param.put("x-dead-letter-exchange",EXCHANGE_A);
        return new Queue(QUEUE_C, false, false, false, param);
    }

    @Bean
    public Queue queueD() {
        Map<String ,Object> param =new HashMap<>();
        // Same dead-letter setup as queue C; each of queues D through J differs only in its name
        // and in the key it is bound with below.
        param.put("x-dead-letter-routing-key",RONGKEY);
        //声明死信路由
        param.put("x-dead-letter-exchange",EXCHANGE_A);
        return new Queue(QUEUE_D, false, false, false, param);
    }

    @Bean
    public Queue queueE() {
        Map<String ,Object> param =new HashMap<>();
        param.put("x-dead-letter-routing-key",RONGKEY);
        //声明死信路由
        param.put("x-dead-letter-exchange",EXCHANGE_A);
        return new Queue(QUEUE_E, false, false, false, param);
    }

    @Bean
    public Queue queueF() {
        Map<String ,Object> param =new HashMap<>();
        param.put("x-dead-letter-routing-key",RONGKEY);
        //声明死信路由
        param.put("x-dead-letter-exchange",EXCHANGE_A);
        return new Queue(QUEUE_F, false, false, false, param);
    }

    @Bean
    public Queue queueG() {
        Map<String ,Object> param =new HashMap<>();
        param.put("x-dead-letter-routing-key",RONGKEY);
        //声明死信路由
        param.put("x-dead-letter-exchange",EXCHANGE_A);
        return new Queue(QUEUE_G, false, false, false, param);
    }

    @Bean
    public Queue queueH() {
        Map<String ,Object> param =new HashMap<>();
        param.put("x-dead-letter-routing-key",RONGKEY);
        //声明死信路由
        param.put("x-dead-letter-exchange",EXCHANGE_A);
        return new Queue(QUEUE_H, false, false, false, param);
    }

    @Bean
    public Queue queueJ() {
        Map<String ,Object> param =new HashMap<>();
        param.put("x-dead-letter-routing-key",RONGKEY);
        //声明死信路由
        param.put("x-dead-letter-exchange",EXCHANGE_A);
        return new Queue(QUEUE_J, false, false, false, param);
    }

    @Bean
    public Queue queueOrderOverTimeDelay() {
        Map<String, Object> param = new HashMap<>();
        //声明死信路由
        param.put(DECLARE_KEY, EXCHANGE_ORDER);
        return new Queue(DELAY_QUEUE_ORDER, false, false, false, param);
    }

    @Bean
    public Queue queueOrderOverTime() {
        return new Queue(QUEUE_ORDER);
    }

    @Bean
    public Queue synchroNotifyHandle() {
        return new Queue(SYNCHRO_NOTIFY_QUEUE_ORDER);
    }

    //创建交换机
    @Bean
    public DirectExchange exchangeA() {
        // Direct exchanges route a message only to queues whose binding key exactly equals its
        // routing key.
        return new DirectExchange(EXCHANGE_A);
    }

    //创建交换机
    @Bean
    public DirectExchange exchangeB() {
        return new DirectExchange(EXCHANGE_B);
    }

    //创建交换机
    @Bean
    public DirectExchange exchangeOrderOverTime() {
        return new DirectExchange(EXCHANGE_ORDER);
    }

    //创建交换机
    @Bean
    public DirectExchange exchangeOrderOverTimeDelay() {
        return new DirectExchange(DELAY_EXCHANGE_ORDER);
    }

    //创建交换机
    @Bean
    public DirectExchange exchangeSynchroNotify() {
        return new DirectExchange(SYNCHRO_NOTIFY_EXCHANGE_ORDER);
    }

    //绑定交换机和队列
    @Bean
    public Binding bindingA(Queue queueA, DirectExchange exchangeA) {
        // Spring picks among the several Queue and DirectExchange beans by matching each parameter
        // name to a bean method name, so these parameter names must stay equal to the methods
        // above.
        return BindingBuilder.bind(queueA).to(exchangeA).with(RONGKEY);
    }


    //绑定交换机和队列
    @Bean
    public Binding bindingB(Queue queueB, DirectExchange exchangeB) {
        // Bound with RONGKEY, the same key queue A uses on exchange A, which lets queue B's dead
        // letters reach queue A without a key override.
        return BindingBuilder.bind(queueB).to(exchangeB).with(RONGKEY);
    }
    //绑定交换机和队列
    @Bean
    public Binding bindingC(Queue queueC, DirectExchange exchangeB) {
        // Each of queues C through J has its own key on exchange B, so a publisher picks the
        // target queue by routing key.
        return BindingBuilder.bind(queueC).to(exchangeB).with(RONGKEY_C);
    }
    //绑定交换机和队列
    @Bean
    public Binding bindingD(Queue queueD, DirectExchange exchangeB) {
        return BindingBuilder.bind(queueD).to(exchangeB).with(RONGKEY_D);
    }
    //绑定交换机和队列
    @Bean
    public Binding bindingE(Queue queueE, DirectExchange exchangeB) {
        return BindingBuilder.bind(queueE).to(exchangeB).with(RONGKEY_E);
    }
    //绑定交换机和队列
    @Bean
    public Binding bindingF(Queue queueF, DirectExchange exchangeB) {
        return BindingBuilder.bind(queueF).to(exchangeB).with(RONGKEY_F);
    }
    //绑定交换机和队列
    @Bean
    public Binding bindingG(Queue queueG, DirectExchange exchangeB) {
        return BindingBuilder.bind(queueG).to(exchangeB).with(RONGKEY_G);
    }
    //绑定交换机和队列
    @Bean
    public Binding bindingH(Queue queueH, DirectExchange exchangeB) {
        return BindingBuilder.bind(queueH).to(exchangeB).with(RONGKEY_H);
    }
    //绑定交换机和队列
    @Bean
    public Binding bindingJ(Queue queueJ, DirectExchange exchangeB) {
        return BindingBuilder.bind(queueJ).to(exchangeB).with(RONGKEY_J);
    }

    //绑定订单超时交换机和队列
    @Bean
    public Binding bindingOrderOverTime(Queue queueOrderOverTime, DirectExchange exchangeOrderOverTime) {
        return BindingBuilder.bind(queueOrderOverTime).to(exchangeOrderOverTime).with(ORDER_KEY);
    }

    //绑定延时交换机和队列
    @Bean
    public Binding bindingOrderOverTimeDelay(Queue queueOrderOverTimeDelay, DirectExchange exchangeOrderOverTimeDelay) {
        // Publishers to the delay exchange must use ORDER_KEY; any other key reaches no queue
        // declared here.
        return BindingBuilder.bind(queueOrderOverTimeDelay).to(exchangeOrderOverTimeDelay).with(ORDER_KEY);
    }

    //绑定同步通知交换机和队列
    @Bean
    public Binding bindingOrderSynchroNotify(Queue synchroNotifyHandle, DirectExchange exchangeSynchroNotify) {
        // Plain binding with no dead-letter arguments on either side; SYNCHRO_NOTIFY_KEY serves
        // only as a routing key here.
        return BindingBuilder.bind(synchroNotifyHandle).to(exchangeSynchroNotify).with(SYNCHRO_NOTIFY_KEY);
    }

}
